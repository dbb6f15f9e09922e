package it.taldalor.flipper.download;

import android.app.Application;
import android.content.Intent;

import com.google.gson.Gson;

import it.rcs.restapi.data.source.api.ApiHandler;
import it.taldalor.api.CallApi;
import it.taldalor.models.arricchimenti.Enrichment;
import it.taldalor.models.timone.Page;
import it.taldalor.models.timone.Timone;
import it.taldalor.models.timone.TimoneResponse;
import it.taldalor.utils.FileUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Brings an issue onto the device: its timone (asked of endpoint again, else the one given, else
 * the saved one) as timone.json in filesDir/issues/&lt;n&gt;/&lt;e&gt;/&lt;i&gt;/,
 * then, into the version folder, the SQLite file, the covers, the enrichment icons and, page by
 * page, thumbnail, low-resolution image and PDF. Remote paths are relative to the deploy base.
 * Files already on disk are kept, so a saved issue opens offline. Each run is a new worker
 * thread, so a download cut short can be started again.
 */
public class Downloader {

    private final Application application;
    private final String newspaper, edition, issue, endpoint, deploy;
    private Timone timone;
    private OnDownload listener;
    private Thread worker;
    private volatile boolean started;
    private volatile int progress, maxProgress = 1;

    public Downloader(Application application, String newspaper, String edition, String issue, String endpoint, String deploy, Timone timone) {
        this.application = application;
        this.newspaper = newspaper;
        this.edition = edition;
        this.issue = issue;
        this.endpoint = endpoint;
        this.deploy = deploy;
        this.timone = timone;
    }

    public void setOnDownloadListener(OnDownload listener) {
        this.listener = listener;
    }

    /** Starts a run unless one is going. */
    public synchronized void start() {
        if (worker != null && worker.isAlive()) return;
        started = true;
        worker = new Thread(this::run, "Downloader-" + issue);
        worker.start();
    }

    public boolean isAlive() {
        return worker != null && worker.isAlive();
    }

    public Thread.State getState() {
        return worker == null ? Thread.State.NEW : worker.getState();
    }

    /** True from start() until a run ends without finishing the issue. */
    public boolean isStarted() {
        return started;
    }

    public void interrupt() {
        if (worker != null) worker.interrupt();
    }

    public void destroyDownloader() {
        listener = null;
        interrupt();
    }

    public int getProgress() {
        return progress;
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    private void run() {
        try {
            download();
        } catch (InterruptedException | IOException e) {
            started = false;
        }
    }

    private void download() throws InterruptedException, IOException {
        OnDownload listener = this.listener;
        if (listener != null) listener.started(progress, maxProgress);

        File timoneFile = new File(application.getFilesDir(), "issues/" + newspaper + "/" + edition + "/" + issue + "/timone.json");
        // The reader may have cut the given timone down to one page, so the whole one is asked for.
        Timone whole = fetchTimone();
        if (whole != null) timone = whole;
        if (timone == null) {
            try {
                timone = new Gson().fromJson(FileUtility.INSTANCE.readFromFile(timoneFile), Timone.class);
            } catch (Exception e) {
                timone = null;
            }
            if (timone == null) {
                started = false;
                if ((listener = this.listener) != null) listener.timoneError("Issue not available offline");
                return;
            }
        } else if (whole != null || !timoneFile.exists()) {
            timoneFile.getParentFile().mkdirs();
            write(new Gson().toJson(timone).getBytes(StandardCharsets.UTF_8), timoneFile);
        }
        progress = 0;
        if ((listener = this.listener) != null) listener.timoneCompleted(timone);
        // counted after the listener, which may cut the timone to the one page that is fetched
        maxProgress = 2 + 3 * timone.getPages().size();

        String folder = timone.getPathFolderVersion(application);
        new File(folder).mkdirs();

        fetch(timone.getSqlite(), new File(timone.getPathSQLite(folder)));
        progress++;
        if ((listener = this.listener) != null) listener.sqlCompleted();

        fetch(timone.getCoverLow(), new File(timone.getPathCoverLow(application)));
        fetch(timone.getCover(), new File(timone.getPathCover(application)));
        progress++;
        if ((listener = this.listener) != null) listener.coverCompleted(progress, maxProgress);

        for (Page page : timone.getPages()) {
            if (page.getEnrichments() == null) continue;
            for (Enrichment enrichment : page.getEnrichments()) {
                String icon = enrichment.getIcon();
                if (icon != null && !icon.isEmpty()) {
                    fetch(icon, new File(timone.getPathEnrichmentsIcons(application), icon.substring(icon.lastIndexOf('/') + 1)));
                }
            }
        }

        for (Page page : timone.getPages()) {
            fetch(page.getThumbnail(), new File(page.getPathThumbnail(folder)));
            progress++;
            if ((listener = this.listener) != null) listener.thumbCompleted(progress, maxProgress, page);

            // the PDF before the page image: a surface that finds the image lays out its search hits from the PDF
            fetch(page.getPdf(), new File(page.getPathPDF(folder)));
            progress++;
            if ((listener = this.listener) != null) listener.pdfCompleted(progress, maxProgress, page);

            fetch(page.getLow(), new File(page.getPathLow(folder)));
            progress++;
            if ((listener = this.listener) != null) listener.pageCompleted(progress, maxProgress, page);
            application.sendBroadcast(new Intent(ProgressDownload.ACTION_RENDER_COMPLETED + "_" + page.getPage())
                    .putExtra("page", page.getPage())
                    .setPackage(application.getPackageName()));
        }
        if ((listener = this.listener) != null) listener.completed(timone, "OK");
    }

    private Timone fetchTimone() {
        try {
            TimoneResponse response = new Gson().fromJson(CallApi.Companion.getInstance()
                    .getTimone(endpoint, newspaper, edition, issue, ApiHandler.Companion.getInstance(application).buildDefaultParams()), TimoneResponse.class);
            return response != null ? response.getTimone() : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Downloads deploy + path (or an absolute url) into file, through a temporary file, unless
     * file is already there. A file the server does not give is left out.
     */
    private void fetch(String path, File file) throws InterruptedException, IOException {
        if (Thread.currentThread().isInterrupted()) throw new InterruptedException();
        if (path == null || path.isEmpty() || file.exists()) return;
        String url = path.startsWith("http://") || path.startsWith("https://") ? path : deploy + path;
        Request request = new Request.Builder().url(url).build();
        try (Response response = CallApi.Companion.getInstance().getClient().newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) return;
            File tmp = new File(file.getPath() + ".part");
            file.getParentFile().mkdirs();
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            }
            if (!tmp.renameTo(file)) tmp.delete();
        } catch (IOException e) {
            if (Thread.currentThread().isInterrupted()) throw new InterruptedException();
            throw e;
        }
    }

    private static void write(byte[] bytes, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }
}

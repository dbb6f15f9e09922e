package it.taldalor.flipper.download;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A thin progress bar at the bottom of the reader that follows a Downloader until the issue is
 * all on the device. ACTION_RENDER_COMPLETED + "_" + page is the broadcast sent when a page's
 * image arrives, so that the page shows it.
 */
public class ProgressDownload {

    public static final String ACTION_RENDER_COMPLETED = "it.taldalor.flipper.ACTION_RENDER_COMPLETED";
    private static final long INTERVAL_MS = 300;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ProgressBar progressBar;
    private Downloader downloader;

    private final Runnable update = new Runnable() {
        @Override
        public void run() {
            progressBar.setMax(downloader.getMaxProgress());
            progressBar.setProgress(downloader.getProgress());
            if (downloader.getProgress() >= downloader.getMaxProgress() || !downloader.isAlive()) {
                progressBar.setVisibility(downloader.getProgress() >= downloader.getMaxProgress() ? ProgressBar.GONE : ProgressBar.VISIBLE);
                if (!downloader.isAlive()) return;
            }
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    private ProgressDownload(Activity activity, Downloader downloader) {
        this.downloader = downloader;
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(progressBar,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        handler.post(update);
    }

    public static ProgressDownload start(Activity activity, Downloader downloader) {
        return new ProgressDownload(activity, downloader);
    }

    /** Follows the downloader again, after it was started anew. */
    public void resume(Downloader downloader) {
        this.downloader = downloader;
        handler.removeCallbacks(update);
        progressBar.setVisibility(ProgressBar.VISIBLE);
        handler.post(update);
    }

    public void destroy() {
        handler.removeCallbacks(update);
        if (progressBar.getParent() != null) {
            ((ViewGroup) progressBar.getParent()).removeView(progressBar);
        }
    }
}

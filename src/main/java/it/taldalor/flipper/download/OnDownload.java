package it.taldalor.flipper.download;

import it.taldalor.models.timone.Page;
import it.taldalor.models.timone.Timone;

/**
 * What a Downloader reports, from its own thread, in this order: started, timoneCompleted (or
 * timoneError, which ends the download), sqlCompleted, coverCompleted, then for each page
 * thumbCompleted, pdfCompleted and pageCompleted, and at last completed.
 */
public interface OnDownload {

    void started(int progress, int maxProgress);

    void timoneCompleted(Timone timoneLight);

    void timoneError(String message);

    void sqlCompleted();

    void coverCompleted(int progress, int maxProgress);

    void thumbCompleted(int progress, int maxProgress, Page page);

    void pageCompleted(int progress, int maxProgress, Page page);

    void pdfCompleted(int progress, int maxProgress, Page page);

    void completed(Timone timone, String message);
}

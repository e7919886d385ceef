/*
 * Presents an IUserSettings to a settings form: each annotated getter carries the category, name
 * and description for one setting, numeric settings travel as strings, and every setter writes
 * straight through to the wrapped object. The constructor snapshots the nine values this adapter
 * exposes, so reset can undo edits made through the adapter or by any other holder of the same
 * object. The wrapped object's slides, output file, worker and analyzer settings are never changed
 * here.
 */
package edu.sellarel.cuka.pip.gui;

import edu.sellarel.cuka.pip.IUserSettings;
import edu.sellarel.cuka.pip.UserSettings;
import edu.sellarel.cuka.pip.gui.annotations.GeneralSetting;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Object that wraps a UserSettings object so that custom attributes with
 * annotations can show up in the UI
 */
public class UserSettingsFxAdapter {
    private static final Logger log = LoggerFactory.getLogger(UserSettingsFxAdapter.class);

    /**
     * No copy is kept: reads and writes all go to this object, so a change shows at once to
     * anything else that holds it.
     */
    private IUserSettings underlyingSettings;


    /**
     * Values captured once in the constructor for reset; nothing in this class updates them
     * afterwards.
     */
    int originalTileWidth;
    int originalTileHeight;
    int originalMaxThreads;
    int originalTimeout;
    UserSettings.ThreadingModel originalThreadingModel;
    boolean originalIsTimeExecution;
    boolean originalIsOpenResultsOnFinish;
    boolean originalDebug;
    boolean originalNoImageOverlay;

    public UserSettingsFxAdapter(IUserSettings userSettings) {
        underlyingSettings = userSettings;
        originalTileWidth = userSettings.getTileWidth();
        originalTileHeight = userSettings.getTileHeight();
        originalMaxThreads = userSettings.getMaxThreads();
        originalTimeout = userSettings.getTimeout();
        originalThreadingModel = userSettings.getThreadingModel();
        originalIsTimeExecution = userSettings.isTimePipelineExecution();
        originalIsOpenResultsOnFinish = userSettings.isOpenResultsOnFinish();
        originalDebug = userSettings.isDebug();
        originalNoImageOverlay = userSettings.isNoImageOverlays();
        // The hash code in the log shows which settings instance this adapter wraps.
        log.debug("Underlying settings are hashed as {}", userSettings.hashCode());
    }

    @GeneralSetting(category = "Tile Settings", name = "Tile Width", description = "The width in pixels of a single tile")
    public String getTileWidth() {
        // The int is rendered in decimal, so a tile width of 256 becomes "256".
        return Integer.toString(underlyingSettings.getTileWidth());
    }

    public void setTileWidth(String tileWidth) {
        // Integer.parseInt accepts only an optional sign and decimal digits: "512" sets 512, while
        // "12.5", " 512" or "3000000000" (above Integer.MAX_VALUE) throw NumberFormatException
        // before the wrapped value changes, so it keeps its old value.
        underlyingSettings.setTileWidth(Integer.parseInt(tileWidth));
    }

    @GeneralSetting(category = "Tile Settings", name = "Tile Height", description = "The height in pixels of a single tile")
    public String getTileHeight() {
        return Integer.toString(underlyingSettings.getTileHeight());
    }

    public void setTileHeight(String tileHeight) {
        underlyingSettings.setTileHeight(Integer.parseInt(tileHeight));
    }

    @GeneralSetting(category = "Thread Settings", name = "Maximum number of Threads", description = "The maximum number of threads to create")
    public String getMaxThreads() {
        return Integer.toString(underlyingSettings.getMaxThreads());
    }

    public void setMaxThreads(String maxThreads) {
        // Parsed the same way as the tile width, with no range check, so "0" or "-1" reach the
        // wrapped settings as they are.
        underlyingSettings.setMaxThreads(Integer.parseInt(maxThreads));
    }

    @GeneralSetting(category = "Thread Settings", name = "Thread Timeout", description = "The maximum length of time in seconds to wait for a particular thread to finish. Zero (0) means to wait indefinitely.")
    public String getTimeout() {
        return Integer.toString(underlyingSettings.getTimeout());
    }

    public void setTimeout(String timeout) {
        underlyingSettings.setTimeout(Integer.parseInt(timeout));
    }

    @GeneralSetting(category = "Metric Settings", name = "Time Pipeline Execution", description = "Time the length of time a pipeline takes to execute")
    public boolean isTimePipelineExecution() {
        return underlyingSettings.isTimePipelineExecution();
    }

    public void setTimePipelineExecution(boolean timePipelineExecution) {
        underlyingSettings.setTimePipelineExecution(timePipelineExecution);
    }

    @GeneralSetting(category = "Thread Settings", name = "Threading Model", description = "Use a fixed (recommended) or unlimited size thread pool")
    public UserSettings.ThreadingModel getThreadingModel() {
        return underlyingSettings.getThreadingModel();
    }

    public void setThreadingModel(UserSettings.ThreadingModel threadingModel) {
        this.underlyingSettings.setThreadingModel(threadingModel);
    }

    @GeneralSetting(category = "Misc Settings", name = "Open Results On Finish", description = "Open the pipeline results automatically when finished.")
    public boolean isOpenResultsOnFinish() {
        return underlyingSettings.isOpenResultsOnFinish();
    }

    public void setOpenResultsOnFinish(boolean openResults) {
        this.underlyingSettings.setOpenResultsOnFinish(openResults);
    }

    @GeneralSetting(category = "Misc Settings", name = "Debug Enabled", description = "Enables saving of debug image  and data.")
    public boolean isDebug() {
        return underlyingSettings.isDebug();
    }

    public void setDebug(boolean debug) {
        this.underlyingSettings.setDebug(debug);
    }

    @GeneralSetting(category = "Misc Settings", name = "No Image Overlays", description = "Do not generate final image overlays for the Pip results viewer. Use this if your pipeline runs out of memory.")
    public boolean isNoImageOverlays() {
        return underlyingSettings.isNoImageOverlays();
    }

    public void setNoImageOverlays(boolean b) {
        this.underlyingSettings.setNoImageOverlays(b);
    }


    /**
     * Writes each snapshot back, discarding every change since construction: a width of 256 at
     * construction, changed to "512" through setTileWidth, reads "256" again after reset.
     */
    public void reset() {
        this.underlyingSettings.setTileWidth(originalTileWidth);
        this.underlyingSettings.setTileHeight(originalTileHeight);
        this.underlyingSettings.setMaxThreads(originalMaxThreads);
        this.underlyingSettings.setTimeout(originalTimeout);
        this.underlyingSettings.setThreadingModel(originalThreadingModel);
        this.underlyingSettings.setTimePipelineExecution(originalIsTimeExecution);
        this.underlyingSettings.setOpenResultsOnFinish(originalIsOpenResultsOnFinish);
        this.underlyingSettings.setDebug(originalDebug);
        this.underlyingSettings.setNoImageOverlays(originalNoImageOverlay);
    }

    @Override
    public String toString() {
        // Lists the snapshot fields, not the adapter's current getter values, alongside the
        // wrapped object's own string form.
        return "UserSettingsFxAdapter(underlyingSettings=" + this.underlyingSettings + ", originalTileWidth=" + this.originalTileWidth + ", originalTileHeight=" + this.originalTileHeight + ", originalMaxThreads=" + this.originalMaxThreads + ", originalTimeout=" + this.originalTimeout + ", originalThreadingModel=" + this.originalThreadingModel + ", originalIsTimeExecution=" + this.originalIsTimeExecution + ", originalIsOpenResultsOnFinish=" + this.originalIsOpenResultsOnFinish + ", originalDebug=" + this.originalDebug + ", originalNoImageOverlay=" + this.originalNoImageOverlay + ")";
    }
}

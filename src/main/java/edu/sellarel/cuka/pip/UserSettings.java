/*
 * Mutable, Java-serializable holder of one run's settings that implements IUserSettings with plain
 * fields, getters and setters. Fields start at fixed defaults: 1500 by 1500 tiles, four threads,
 * timeout 0, the FIXED threading model, all flags false and an empty slide list. save writes the
 * whole object graph to a file. equals and hashCode compare most values directly, but check the
 * worker descriptor, worker config and analyzer only by their classes, so the contents of those
 * objects don't affect equality.
 */
package edu.sellarel.cuka.pip;

import edu.sellarel.cuka.pip.analyzer.IResultsAnalyzer;
import edu.sellarel.cuka.pip.worker.IWorkerConfig;
import edu.sellarel.cuka.pip.worker.IWorkerDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Definition of class that holds onto configuration for this version of Methlin.
 */
public class UserSettings implements Serializable, IUserSettings {
    /**
     * Streams written with a different value fail to read back with InvalidClassException.
     */
    private static final long serialVersionUID = 2L;

    protected int tileWidth = 1500,
            tileHeight = 1500,
            maxThreads = 4,
            timeout = 0;


    protected String outputFile;

    /**
     * Set to an empty list in the constructor, but setSlides may replace it with null; equals and
     * hashCode handle null.
     */
    protected List<Slide> slides;

    protected IWorkerDescriptor workerDescriptor;
    protected IWorkerConfig workerConfig;
    protected IResultsAnalyzer analyzerInstance;

    protected boolean timePipelineExecution = false;

    protected boolean openResultsOnFinish = false;
    protected boolean debug = false;
    protected boolean noImageOverlays = false;

    protected ThreadingModel threadingModel = ThreadingModel.FIXED;

    public UserSettings() {
        super();
        // Starting non-null lets callers add slides straight through getSlides without a null
        // check.
        slides = new ArrayList<>();
    }

    /* (non-Javadoc)
     * @see edu.sellarel.cuka.pip.IUserSettings#save(java.io.File)
     */
    @Override
    public void save(File file) throws IOException {
        // Every non-transient field is written, including the slide list and the worker and
        // analyzer objects; if any of their runtime classes is not Serializable, writeObject
        // throws NotSerializableException and the file is left partly written.
        try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file))) {
            oos.writeObject(this);
        }
    }

    /**
     * Hashes the classes of the worker and analyzer objects, as equals compares only those.
     * debug and noImageOverlays are left out.
     */
    @Override
    public int hashCode() {
        // With all defaults the first steps give 1, then 31 for the null analyzer, then 31*31+4 =
        // 965 for maxThreads, then 965*31+1237 = 31152 for the false openResultsOnFinish.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((analyzerInstance == null) ? 0 : analyzerInstance.getClass().hashCode());
        result = prime * result + maxThreads;
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
        result = prime * result + (openResultsOnFinish ? 1231 : 1237);
        result = prime * result + ((outputFile == null) ? 0 : outputFile.hashCode());
        result = prime * result + ((slides == null) ? 0 : slides.hashCode());
        result = prime * result + ((threadingModel == null) ? 0 : threadingModel.hashCode());
        result = prime * result + tileHeight;
        result = prime * result + tileWidth;
        result = prime * result + (timePipelineExecution ? 1231 : 1237);
        result = prime * result + timeout;
        result = prime * result + ((workerConfig == null) ? 0 : workerConfig.getClass().hashCode());
        // Hashed by class name rather than by Class, to match the name-based test in equals.
        result = prime * result + ((workerDescriptor == null) ? 0 : workerDescriptor.getClass().getName().hashCode());
        return result;
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Needs an exact class match, so a subclass instance never equals a plain UserSettings
        // even when every value is the same.
        if (getClass() != obj.getClass())
            return false;
        UserSettings other = (UserSettings) obj;
        // Two analyzers of the same class count as equal whatever their settings; only null
        // against non-null and the class are checked.
        if (analyzerInstance == null) {
            if (other.analyzerInstance != null)
                return false;
        } else if (other.analyzerInstance == null || !analyzerInstance.getClass().equals(other.analyzerInstance.getClass()))
            return false;
        // debug is compared here but not hashed; equal objects still get equal hashes because the
        // hash uses a subset of these fields, while noImageOverlays is in neither.
        if (debug != other.debug)
            return false;
        if (maxThreads != other.maxThreads)
            return false;
        if (openResultsOnFinish != other.openResultsOnFinish)
            return false;
        if (outputFile == null) {
            if (other.outputFile != null)
                return false;
        } else if (!outputFile.equals(other.outputFile))
            return false;
        // List.equals compares slides element by element in order, so the same slides in another
        // order make the settings unequal.
        if (slides == null) {
            if (other.slides != null)
                return false;
        } else if (!slides.equals(other.slides))
            return false;
        // Enum constants are singletons, so comparing by identity is exact and also handles null.
        if (threadingModel != other.threadingModel)
            return false;
        if (tileHeight != other.tileHeight)
            return false;
        if (tileWidth != other.tileWidth)
            return false;
        if (timePipelineExecution != other.timePipelineExecution)
            return false;
        if (timeout != other.timeout)
            return false;
        if (workerConfig == null) {
            if (other.workerConfig != null)
                return false;
        } else if (other.workerConfig == null || !workerConfig.getClass().equals(other.workerConfig.getClass()))
            return false;
        // Comparing names means descriptor classes with the same name loaded by different class
        // loaders still count as equal.
        if (workerDescriptor == null) {
            if (other.workerDescriptor != null)
                return false;
        } else if (other.workerDescriptor == null || !workerDescriptor.getClass().getName().equals(other.workerDescriptor.getClass().getName()))
            return false;

        return true;
    }

    @Override
    public String toString() {
        // Goes through the getters, so a subclass that overrides one also changes this output.
        return "UserSettings(tileWidth=" + this.getTileWidth() + ", tileHeight=" + this.getTileHeight() + ", maxThreads=" + this.getMaxThreads() + ", timeout=" + this.getTimeout() + ", outputFile=" + this.getOutputFile() + ", slides=" + this.getSlides() + ", workerDescriptor=" + this.getWorkerDescriptor() + ", workerConfig=" + this.getWorkerConfig() + ", analyzerInstance=" + this.getAnalyzerInstance() + ", timePipelineExecution=" + this.isTimePipelineExecution() + ", openResultsOnFinish=" + this.isOpenResultsOnFinish() + ", debug=" + this.isDebug() + ", noImageOverlays=" + this.isNoImageOverlays() + ", threadingModel=" + this.getThreadingModel() + ")";
    }

    /* (non-Javadoc)
     * @see edu.sellarel.cuka.pip.IUserSettings#getTileWidth()
     */
    @Override
    public int getTileWidth() {
        return this.tileWidth;
    }

    /* (non-Javadoc)
     * @see edu.sellarel.cuka.pip.IUserSettings#setTileWidth(int)
     */
    @Override
    public void setTileWidth(int tileWidth) {
        // No range check: zero or negative widths are stored as given, and the same holds for
        // height, thread count and timeout.
        this.tileWidth = tileWidth;
    }

    /* (non-Javadoc)
     * @see edu.sellarel.cuka.pip.IUserSettings#getTileHeight()
     */
    @Override
    public int getTileHeight() {
        return this.tileHeight;
    }

    /* (non-Javadoc)
     * @see edu.sellarel.cuka.pip.IUserSettings#setTileHeight(int)
     */
    @Override
    public void setTileHeight(int tileHeight) {
        this.tileHeight = tileHeight;
    }

    /* (non-Javadoc)
     * @see edu.sellarel.cuka.pip.IUserSettings#getMaxThreads()
     */
    @Override
    public int getMaxThreads() {
        return this.maxThreads;
    }

    /* (non-Javadoc)
     * @see edu.sellarel.cuka.pip.IUserSettings#setMaxThreads(int)
     */
    @Override
    public void setMaxThreads(int maxThreads) {
        this.maxThreads = maxThreads;
    }

    /* (non-Javadoc)
     * @see edu.sellarel.cuka.pip.IUserSettings#getTimeout()
     */
    @Override
    public int getTimeout() {
        return this.timeout;
    }

    /* (non-Javadoc)
     * @see edu.sellarel.cuka.pip.IUserSettings#setTimeout(int)
     */
    @Override
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /* (non-Javadoc)
     * @see edu.sellarel.cuka.pip.IUserSettings#getOutputFile()
     */
    @Override
    public String getOutputFile() {
        return this.outputFile;
    }

    /* (non-Javadoc)
     * @see edu.sellarel.cuka.pip.IUserSettings#setOutputFile(java.lang.String)
     */
    @Override
    public void setOutputFile(String outputFile) {
        this.outputFile = outputFile;
    }

    /* (non-Javadoc)
     * @see edu.sellarel.cuka.pip.IUserSettings#getSlides()
     */
    @Override
    public List<Slide> getSlides() {
        // Returns the live list, not a copy, so changes made through it alter these settings and
        // their hash code.
        return this.slides;
    }

    /* (non-Javadoc)
     * @see edu.sellarel.cuka.pip.IUserSettings#setSlides(java.util.List)
     */
    @Override
    public void setSlides(List<Slide> slides) {
        // Stores the given reference, which may be null.
        this.slides = slides;
    }

    /* (non-Javadoc)
     * @see edu.sellarel.cuka.pip.IUserSettings#getWorkerDescriptor()
     */
    @Override
    public IWorkerDescriptor getWorkerDescriptor() {
        return this.workerDescriptor;
    }

    /* (non-Javadoc)
     * @see edu.sellarel.cuka.pip.IUserSettings#setWorkerDescriptor(edu.sellarel.cuka.pip.worker.IWorkerDescriptor)
     */
    @Override
    public void setWorkerDescriptor(IWorkerDescriptor workerDescriptor) {
        // Swapping in another descriptor of the same class changes neither equals nor hashCode.
        this.workerDescriptor = workerDescriptor;
    }

    /* (non-Javadoc)
     * @see edu.sellarel.cuka.pip.IUserSettings#getWorkerConfig()
     */
    @Override
    public IWorkerConfig getWorkerConfig() {
        return this.workerConfig;
    }

    /* (non-Javadoc)
     * @see edu.sellarel.cuka.pip.IUserSettings#setWorkerConfig(edu.sellarel.cuka.pip.worker.IWorkerConfig)
     */
    @Override
    public void setWorkerConfig(IWorkerConfig workerConfig) {
        // The stored object is shared with the caller, so later changes to it show up here and in
        // what save writes.
        this.workerConfig = workerConfig;
    }

    /* (non-Javadoc)
     * @see edu.sellarel.cuka.pip.IUserSettings#getAnalyzerInstance()
     */
    @Override
    public IResultsAnalyzer getAnalyzerInstance() {
        return this.analyzerInstance;
    }

    /* (non-Javadoc)
     * @see edu.sellarel.cuka.pip.IUserSettings#setAnalyzerInstance(edu.sellarel.cuka.pip.analyzer.IResultsAnalyzer)
     */
    @Override
    public void setAnalyzerInstance(IResultsAnalyzer analyzerInstance) {
        this.analyzerInstance = analyzerInstance;
    }

    /* (non-Javadoc)
     * @see edu.sellarel.cuka.pip.IUserSettings#isTimePipelineExecution()
     */
    @Override
    public boolean isTimePipelineExecution() {
        return this.timePipelineExecution;
    }

    /* (non-Javadoc)
     * @see edu.sellarel.cuka.pip.IUserSettings#setTimePipelineExecution(boolean)
     */
    @Override
    public void setTimePipelineExecution(boolean timePipelineExecution) {
        this.timePipelineExecution = timePipelineExecution;
    }

    /* (non-Javadoc)
     * @see edu.sellarel.cuka.pip.IUserSettings#isOpenResultsOnFinish()
     */
    @Override
    public boolean isOpenResultsOnFinish() {
        return this.openResultsOnFinish;
    }

    /* (non-Javadoc)
     * @see edu.sellarel.cuka.pip.IUserSettings#setOpenResultsOnFinish(boolean)
     */
    @Override
    public void setOpenResultsOnFinish(boolean openResultsOnFinish) {
        this.openResultsOnFinish = openResultsOnFinish;
    }

    /* (non-Javadoc)
     * @see edu.sellarel.cuka.pip.IUserSettings#isDebug()
     */
    @Override
    public boolean isDebug() {
        return this.debug;
    }

    /* (non-Javadoc)
     * @see edu.sellarel.cuka.pip.IUserSettings#setDebug(boolean)
     */
    @Override
    public void setDebug(boolean debug) {
        // Takes part in equals but not in hashCode.
        this.debug = debug;
    }

    /* (non-Javadoc)
     * @see edu.sellarel.cuka.pip.IUserSettings#isNoImageOverlays()
     */
    @Override
    public boolean isNoImageOverlays() {
        return this.noImageOverlays;
    }

    /* (non-Javadoc)
     * @see edu.sellarel.cuka.pip.IUserSettings#setNoImageOverlays(boolean)
     */
    @Override
    public void setNoImageOverlays(boolean noImageOverlays) {
        // This flag is neither compared by equals nor hashed, so settings that differ only here
        // are equal.
        this.noImageOverlays = noImageOverlays;
    }

    /* (non-Javadoc)
     * @see edu.sellarel.cuka.pip.IUserSettings#getThreadingModel()
     */
    @Override
    public ThreadingModel getThreadingModel() {
        return this.threadingModel;
    }

    /* (non-Javadoc)
     * @see edu.sellarel.cuka.pip.IUserSettings#setThreadingModel(edu.sellarel.cuka.pip.UserSettings.ThreadingModel)
     */
    @Override
    public void setThreadingModel(ThreadingModel threadingModel) {
        // A null model is accepted; equals and hashCode both treat null as a value of its own.
        this.threadingModel = threadingModel;
    }

    /**
     * Serialized by constant name, so renaming a constant breaks reading saved settings that use
     * it.
     */
    public enum ThreadingModel {
        /** User wants fixed thread pool size that is constrained by limit of execution service. */
        FIXED,
        /** User wants any number of threads of unbounded execution service. */
        UNBOUNDED
    }
}

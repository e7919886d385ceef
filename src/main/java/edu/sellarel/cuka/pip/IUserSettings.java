/*
 * Declares the read and write contract for one run's pipeline settings: tile size, thread limit
 * and threading model, timeout, output file, slide list, the chosen worker descriptor, its config
 * and the results analyzer, plus several on/off flags. Each value has a paired getter and setter,
 * and save persists the whole set to a file.
 */
package edu.sellarel.cuka.pip;

import edu.sellarel.cuka.pip.analyzer.IResultsAnalyzer;
import edu.sellarel.cuka.pip.worker.IWorkerConfig;
import edu.sellarel.cuka.pip.worker.IWorkerDescriptor;

import java.io.File;
import java.io.IOException;
import java.util.List;

public interface IUserSettings
{
	int getTileWidth();

	void setTileWidth(int tilewidth);

	int getTileHeight();

	void setTileHeight(int tileHeight);

	int getMaxThreads();

	void setMaxThreads(int maxThreads);

	int getTimeout();

	void setTimeout(int timeout);

	boolean isTimePipelineExecution();

	void setTimePipelineExecution(boolean timePipelineExecution);

	/**
	 * ThreadingModel is the enum nested in UserSettings, so any implementation of this interface
	 * depends on that class.
	 */
	UserSettings.ThreadingModel getThreadingModel();

	void setThreadingModel(UserSettings.ThreadingModel threadingModel);

	String getOutputFile();

	void setOutputFile(String outputFile);

	List<Slide> getSlides();

	void setSlides(List<Slide> slides);

	IWorkerConfig getWorkerConfig();

	void setWorkerConfig(IWorkerConfig workerConfig);

	IResultsAnalyzer getAnalyzerInstance();

	void setAnalyzerInstance(IResultsAnalyzer analyzerInstance);

	IWorkerDescriptor getWorkerDescriptor();

	void setWorkerDescriptor(IWorkerDescriptor workerDescriptor);

	boolean isOpenResultsOnFinish();

	void setOpenResultsOnFinish(boolean openResultsOnFinish);

	boolean isDebug();

	void setDebug(boolean debug);

	boolean isNoImageOverlays();

	void setNoImageOverlays(boolean noImageOverlays);
	
	/**
	 * Save to disk.  Should use Java serialization.
	 * @param file file to save to.
	 * @throws IOException
	 */
	public void save(File file) throws IOException;
}

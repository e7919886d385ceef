package edu.sellarel.cuka.pip;

import edu.sellarel.cuka.pip.analyzer.IResultsAnalyzer;
import edu.sellarel.cuka.pip.util.PipReflectionUtils;

import ij.measure.ResultsTable;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Base class used by most IResultsAnalyzer implementations.  To write a results analyzer, simply
 * extend AbstractResultsAnalyzer and implement {@link #analyzeWorker(List)}
 *
 */
public abstract class AbstractResultsAnalyzer implements IResultsAnalyzer
{
	/**
	 * Fixed UID keeps serialized analyzers readable; IResultsAnalyzer is stored inside
	 * UserSettings, which is written with Java serialization.
	 */
	private static final long serialVersionUID = 1L;

	public AbstractResultsAnalyzer(){}
	
	@Override
	public ResultsTable analyze(List<TileResults> results) throws PipelineException
	{
		// Template step: subclasses supply only analyzeWorker, so any shared pre- or
		// post-processing belongs here.
		return analyzeWorker(results);
	}
	
	protected abstract ResultsTable analyzeWorker(List<TileResults> results) throws PipelineException;

	public Field[] getConfigurableFields()
	{
		// Uses the runtime class, so fields declared in subclasses are included.
		return PipReflectionUtils.getConfigurableFields(this.getClass());
	}

}

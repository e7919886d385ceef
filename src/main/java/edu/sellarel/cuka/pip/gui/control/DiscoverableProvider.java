package edu.sellarel.cuka.pip.gui.control;

import com.google.inject.Inject;
import com.google.inject.TypeLiteral;

import edu.sellarel.cuka.pip.SystemSettings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ServiceLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds the implementations of a type that java.util.ServiceLoader sees through the pipeline class
 * loader: the program's own and those on the user's plug-in classpath.
 */
public class DiscoverableProvider<T>
{
	private static final Logger log=LoggerFactory.getLogger(DiscoverableProvider.class);

	private final Class<T> staticRef;
	private final SystemSettings systemSettings;

	@SuppressWarnings("unchecked")
	@Inject
	public DiscoverableProvider(TypeLiteral<T> type, SystemSettings systemSettings)
	{
		// Generic arguments are lost; a type of List<String> loads List implementations.
		this.staticRef=(Class<T>)type.getRawType();
		this.systemSettings=systemSettings;
	}

	/**
	 * A new instance of each implementation found, read again from the current classpath.
	 */
	public Collection<T> get()
	{
		List<T> found=new ArrayList<T>();
		// A new ServiceLoader each call, so every call makes new instances and sees the current
		// plug-in classpath.
		for(T instance:ServiceLoader.load(staticRef,systemSettings.getPipClassloader())) {
			found.add(instance);
		}
		log.debug("Found {} implementations of {}",found.size(),staticRef);
		return found;
	}

	public Class<T> getStaticRef()
	{
		return staticRef;
	}
}

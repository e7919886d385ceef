/*
 * Guice module that supplies a shared EventBus, a throwing provider for user settings and a
 * singleton SystemSettings read from a file of Java-serialized data. When no file was injected, or
 * reading fails, the provider falls back to an empty SystemSettings, so startup goes on without
 * stored class path entries. Reading goes through a stream that only resolves the class names
 * SystemSettings, HashSet and File.
 */
package edu.sellarel.cuka.pip;

import com.google.common.eventbus.EventBus;
import com.google.inject.AbstractModule;
import com.google.inject.Inject;
import com.google.inject.Provides;
import com.google.inject.Scopes;
import com.google.inject.Singleton;
import com.google.inject.throwingproviders.ThrowingProviderBinder;

import edu.sellarel.cuka.pip.annotation.SystemSettingFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.HashSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Guice module containing methlin settings.  Being in a guice module allows us to inject any methlin settings into Guice
 * instantiated objects.
 * 
 * By default, uses {@link SystemSettings} contructor.
 * 
 *
 */
public class SettingsModule extends  AbstractModule{
	private static final Logger log = LoggerFactory.getLogger(SettingsModule.class);
	/**
	 * Null when the module is built with the no-arg constructor, which makes get() return a
	 * SystemSettings with no settings file.
	 */
	File systemFile;
	
	public SettingsModule(){}
	
	@Inject
	public SettingsModule(@SystemSettingFile File systemFile){
		this.systemFile = systemFile;
	}
	
	@Override
	protected void configure()
	{
		bind(EventBus.class).in(Scopes.SINGLETON);
		ThrowingProviderBinder.create(binder()).bind(IUserSettingsProvider.class, UserSettings.class).to(UserSettingsProvider.class).in(Scopes.SINGLETON);
		install(ThrowingProviderBinder.forModule(this));
	}
	
	@Provides @Singleton
	SystemSettings get(){
		log.debug("Providing system settings");
		
		if(systemFile == null){
			return new SystemSettings();
		} else {
		 SystemSettings settings = new SystemSettings(systemFile);
			try(ObjectInputStream ois = openSettingsStream(systemFile)) {
				settings = (SystemSettings)ois.readObject();
				
				// settingsFile is transient, so readObject gives it back as null; putting
				// systemFile back lets a later save() write to the same file.
				if(settings.settingsFile == null ){
					settings.settingsFile = systemFile;
				}
				
			} catch (IOException | ClassNotFoundException e) {
				// Any read error, including a class the stream rejects, leaves settings as the
				// blank object built with systemFile, so the caller still gets an instance that
				// can be saved.
				log.error("Unable to open system settings in file {} so returning blank object.", systemFile);
			 }
			
			log.debug("Guice provider is providing system settings <{}>", settings);
			return settings;
		}
	}
	
	private static ObjectInputStream openSettingsStream(File file) throws IOException {
		return new ObjectInputStream(new FileInputStream(file)) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				String name = desc.getName();
				if (!name.equals(SystemSettings.class.getName()) && !name.equals(HashSet.class.getName())
						&& !name.equals(File.class.getName())) {
					throw new InvalidClassException(name, "Class not permitted in system settings");
				}
				return super.resolveClass(desc);
			}
		};
	}
	
	
	
	
}

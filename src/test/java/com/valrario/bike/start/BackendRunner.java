package com.valrario.bike.start;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with the stand-in backend running beside it: the backend is started once per JVM,
 * outside the Android sandbox, and its classes are shared with the sandbox so that a test sees
 * the same server state (for example the SMS codes it "sent").
 */
public class BackendRunner extends RobolectricTestRunner {

	public BackendRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		backend.Backend.start();
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("backend.")
				.build();
	}
}

/*
 * Extends the Robolectric runner so that classes under com.wm.stub are served by the ordinary
 * class loader instead of each test's instrumented sandbox loader.
 */
package com.wm.realname;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/** Robolectric, with the backend stand-in loaded once for all sandboxes, so every test sees the one running server. */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // doNotAcquirePackage keeps the sandbox loader from loading its own copy of com.wm.stub.
        // Without it, each sandbox would hold separate static fields of those classes, so a server
        // started in one test would not be the one seen by the next.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("com.wm.stub").build();
    }
}

/*
 * Loads a native bridge library once at class initialization and, if that works, starts a worker
 * thread that runs the native run() method, with a shutdown hook that calls the native
 * javaShutdown(). Library search runs in order: a bin directory two levels above an ext directory,
 * then the jar's parent directory, then the jar's own directory, then the UIBOT_JB_PATH
 * environment variable, then the JVM library path. Implementation jars are loaded per directory
 * through OnProductVersionChanged into a cache keyed by that directory string. OnMessageProxy then
 * forwards byte messages to the cached instance for a directory.
 */
package com.zalretec;

import java.io.File;
import java.io.IOException;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

public class UiBotJavaBridge implements Runnable {

    private static boolean nativeBridgeInterfaceLoaded = false;
    /**
     * Maps the location string exactly as passed to the loaded implementation instance, so "dir"
     * and "dir/" become separate entries.
     */
    private Hashtable loadedImplementations = new Hashtable();

    /**
     * ctor - registers a shutdown hook and starts the native bridge thread
     */
    public UiBotJavaBridge() {
        String vmVersion = System.getProperty("java.version");
        System.out.println("Java Version: " + vmVersion);
        Runtime rt = Runtime.getRuntime();
        // The hook is registered even when the native library failed to load; ShutdownHook checks
        // the flag itself.
        ShutdownHook shutdownHook = new ShutdownHook();
        rt.addShutdownHook(new Thread(shutdownHook));
        // If the flag is false, no thread starts, so the native run() never executes.
        if (nativeBridgeInterfaceLoaded) {
            System.out.println("UiBot Access Bridge started");
            Thread worker = new Thread(this, "UiBotJavaBridgeThread");
            worker.start();
        } else {
            System.err.println("AccessBridge NOT started");
        }
    }

    public native void javaShutdown();
    /**
     * Runs on the worker thread started by the constructor.
     */
    public native void run();

    /**
     * OnProductVersionChanged - loads the implementation found at the given location
     */
    public void OnProductVersionChanged(String implLocation) {
        LoadNewBridgeImpl(implLocation);
    }

    /**
     * Returns an empty array, never null, when the location was never loaded or the call fails.
     * The cast result of invoke is returned unchanged.
     */
    public byte[] OnMessageProxy(String implLocation, byte[] message, int messageLen) {
        byte[] response = new byte[0];
        if (!loadedImplementations.containsKey(implLocation))
            return response;

        try {
            Object impl = loadedImplementations.get(implLocation);
            // The method is found by reflection because the instance is held only as Object. It
            // must be declared on the implementation class itself, since getDeclaredMethod ignores
            // inherited methods.
            Method implOnMessage = impl.getClass().getDeclaredMethod("onMessage", byte[].class, int.class);
            implOnMessage.setAccessible(true);
            // messageLen is boxed because invoke takes Object arguments; reflection unboxes it for
            // the int parameter.
            response = (byte[]) implOnMessage.invoke(impl, message, new Integer(messageLen));
        } catch (Exception ex) {
            System.err.println("OnMessageProxy exception: " + ex);
        }
        return response;
    }

    private void LoadNewBridgeImpl(String implLocation) {
        if (implLocation == null) {
            System.err.println("LoadNewBridgeImpl: Invalid argument");
            throw new IllegalArgumentException();
        }
        // The cache makes repeated calls for one location cheap. A failed load caches nothing, so
        // a later call tries again.
        if (loadedImplementations.containsKey(implLocation)) {
            System.out.println("LoadNewBridgeImpl use from CACHE: " + implLocation);
            return;
        }

        try {
            URL[] jars = createUrlArrayToJars(implLocation);
            ImplementationClassLoader implLoader = new ImplementationClassLoader(jars, this.getClass().getClassLoader());
            // With initialize set to true, the class's static initializers run before newInstance,
            // inside the new loader.
            Class impl = Class.forName("com.zalretec.UiBotJavaBridgeImpl", true, implLoader);
            Object instance = impl.newInstance();
            loadedImplementations.put(implLocation, instance);
        } catch (Exception e) {
            System.err.println("LoadNewBridgeImpl exception: " + e);
        }
    }

    /**
     * Builds the class path for the implementation loader in order: the implementation jar, then
     * gson, then the jaccess jar chosen by JVM version. The implementation jar is required; the
     * others are only logged when missing.
     */
    private URL[] createUrlArrayToJars(String implLocation) throws MalformedURLException {
        List<URL> jars = new ArrayList<URL>();
        /* Load UiBotJavaBridgeImpl jar */
        File implFile = new File(implLocation + "/UiBotJavaBridgeImpl.jar");
        if (implFile.exists()) {
            jars.add(implFile.toURI().toURL());
        }
        // Without the implementation jar, an empty array is returned and the later jars are not
        // checked.
        if (!implFile.exists()) {
            System.err.println("Can't find implementation jar at path: " + implFile);
            return new URL[0];
        }
        /* file://path/lib/gson.jar */
        File gsonFile = new File(implLocation + "/lib/gson.jar");
        if (gsonFile != null) {
            if (gsonFile.exists()) {
                jars.add(gsonFile.toURI().toURL());
            } else {
                System.err.println("Can't find gson.jar in: " + implLocation);
            }
        }

        /* import Accessbridge jar */
        String vmVersion = System.getProperty("java.version");
        File jaccessFile = null;
        // The == 0 checks match on shared components, so "1.4.2" against "1.4" gives 0 and picks
        // jaccess-1_4.jar. A version below 1.2, such as "1.1", matches no branch and leaves
        // jaccessFile null.
        if (versionCompare(vmVersion, "1.2") == 0) {
            /* java 1.2*/
            jaccessFile = new File(implLocation + "/lib/jaccess-1_2.jar");
        } else if (versionCompare(vmVersion, "1.3") == 0) {
            /* java 1.3*/
            jaccessFile = new File(implLocation + "/lib/jaccess-1_3.jar");
        } else if (versionCompare(vmVersion, "1.4") == 0) {
            /* java 1.4*/
            jaccessFile = new File(implLocation + "/lib/jaccess-1_4.jar");
        } else if (versionCompare(vmVersion, "1.5") >= 0) {
            /* java 1.5 and later */
            jaccessFile = new File(implLocation + "/lib/jaccess.jar");
        }

        if (jaccessFile != null) {
            /* file://path/lib/jaccess.jar */
            if (jaccessFile.exists()) {
                jars.add(jaccessFile.toURI().toURL());
            } else {
                System.err.println("Can't find jaccess.jar in: " + implLocation + ". Will use default jaccess.jar if found in JRE");
            }
        }
        return jars.toArray(new URL[jars.size()]);
    }

    /**
     * Compares two dotted version strings component by component.
     *
     * @return the integer comparison of the first differing component,
     *         or 0 if all shared components are equal
     */
    public static int versionCompare(String vmVersion, String uibotAgentVersion)
    {
        // Splits both strings into tokens, skips the equal leading tokens, and compares the first
        // differing pair as integers. StringTokenizer treats each character of "\\." as a
        // delimiter, so both backslash and dot split tokens.
        List<String> vmVersionList=new ArrayList<String>();
        List<String> uibotAgentVersionList=new ArrayList<String>();
        StringTokenizer vmVer = null;
        StringTokenizer agentVer = null;
        vmVer = new StringTokenizer(vmVersion, "\\.");
        String token;
        while (vmVer.hasMoreTokens()) {
            token = vmVer.nextToken();
            vmVersionList.add(token);
        }
        agentVer = new StringTokenizer(uibotAgentVersion, "\\.");
        while (agentVer.hasMoreTokens()) {
            token = agentVer.nextToken();
            uibotAgentVersionList.add(token);
        }
        int i = 0;
        while (i < vmVersionList.size() && i < uibotAgentVersionList.size()
                && vmVersionList.get(i).equals(uibotAgentVersionList.get(i))) {
            i++;
	}
        // A length difference alone gives 0, so "1.5" against "1.5.1" counts as equal.
        if (i < vmVersionList.size() && i < uibotAgentVersionList.size()) {
            return Integer.valueOf(vmVersionList.get(i)).compareTo(
                            Integer.valueOf(uibotAgentVersionList.get(i)));
	 }
         return 0;
    }

    static {
        // Runs once when the class initializes, before main or the constructor can check
        // nativeBridgeInterfaceLoaded.
        AccessController.doPrivileged(
            new PrivilegedAction() {
                public Object run() {
                    nativeBridgeInterfaceLoaded = loadUiBotJavaBridgeInterfaceDll();
                    return null;
                } // end run()
        }); // end AccessController.doPrivileged()
    } // end static

    private static boolean loadUiBotJavaBridgeInterfaceDll() {
        System.out.println("Loading UiBotJavaBridgeInterface Dll");
        String dllName = "UiBotJavaBridge";
        String osArch = System.getProperty("sun.arch.data.model");
        // A 64-bit JVM reports "64" here, so the library name becomes UiBotJavaBridge_x64.
        if ((osArch != null) && osArch.equals("64")) {
            dllName += "_x64";
        }

        String location = UiBotJavaBridge.class.getProtectionDomain().getCodeSource().getLocation().getPath();
        System.out.println("UiBotJavaBridge class Localtion: " + location);
        // Cuts the jar path back to its directory with a trailing slash. For example,
        // "/C:/jre/lib/ext/a.jar" becomes "/C:/jre/lib/ext/".
        int position = location.lastIndexOf("/");
        if (position != -1) {
            location = location.substring(0, position + 1);
        }
        // first, when running from an "ext" directory, try the "bin" directory two levels up
        if (location.endsWith("/ext/")) {
            // From "/C:/jre/lib/ext/" this tries "/C:/jre/bin/UiBotJavaBridge.dll" once the path
            // is made canonical.
            if (loadAccessBridgeDll(dllName, location, "../../bin/")) {
                return true;
            }
        }

        // next try the parent of the jar's directory
        if (loadAccessBridgeDll(dllName, location, "../")) {
            return true;
        }

        // next try the jar's own directory
        if (loadAccessBridgeDll(dllName, location, "")) {
            return true;
        }

        if (loadAccessBridgeDllFromEnv(dllName)) {
            return true;
        }

        // finally let the JVM search for it
        try {
            // Searches java.library.path, which takes the bare name without the .dll suffix.
            System.loadLibrary(dllName);
            System.out.println("UiBotJavaBridge DLL loaded from system search path");
            return true;
        } catch (UnsatisfiedLinkError e) {
            System.out.println("loadUiBotJavaBridgeDll - " + e);
            System.err.println("Failed to load UiBotJavaBridge.");
            return false;
        }
    } // end of loadUiBotJavaBridgeInterfaceDll
    private static boolean loadAccessBridgeDll(String dllName, String location, String append) {
        try {
            // The code-source path is URL-encoded, so escapes such as %20 must become real
            // characters before the file lookup.
            location = URLDecoder.decode(location, "utf-8");
            location = location + append + dllName + ".dll";
            File file = new File(location);
            // The canonical path resolves "../" segments, so System.load receives an absolute path
            // without them.
            String name = file.getCanonicalPath();
            System.load(name);
            System.out.println("UiBotJavaBridge DLL loaded from: " + name);
            return true;
        } catch (IOException e) {
            System.out.println("loadAccessBridgeDll - " + e);
            return false;
        } catch (UnsatisfiedLinkError e1) {
            System.out.println("loadAccessBridgeDll - " + e1);
            return false;
        }

    } // end of loadAccessBridgeDll

    private static boolean loadAccessBridgeDllFromEnv(String dllName) {
        String jdkVersion = System.getProperty("java.version");
        // This is a plain string comparison, not versionCompare: "1.5.0" < "1.6", while "11" and
        // "17" compare greater because their second character sorts after '.'.
        boolean isSupport = jdkVersion.compareTo("1.6") >= 0;
        if (isSupport) {
            String jbPath = System.getenv("UIBOT_JB_PATH");
            if (jbPath != null && jbPath.length() > 0) {
                // Adds a Windows separator only when one is missing, so "C:\x" and "C:\x\" both
                // give "C:\x\UiBotJavaBridge.dll".
                if (jbPath.charAt(jbPath.length() - 1) != '\\') {
                    jbPath += "\\";
                }
                jbPath += dllName + ".dll";
                System.out.println("Ready load DLL from UIBOT_JB_PATH: " + jbPath);
                try {
                    System.load(jbPath);
                    System.out.println("UiBotJavaBridge DLL loaded from: " + jbPath);
                    return true;
                } catch (UnsatisfiedLinkError e1) {
                    System.out.println("loadAccessBridgeDll - " + e1);
                    return false;
                }
            }

            System.out.println("Not find UIBOT_JB_PATH in window's environment variable");
        } else {
            System.out.println("JDK version is lower(" + jdkVersion + "), not support System.getenv(\"UIBOT_JB_PATH\")");
        }

        return false;

    } // end of loadAccessBridgeDllFromEnv

    private class ShutdownHook implements Runnable
    {
        public void run() {
            System.out.println("***** shutdownHook: shutting down...");
            // Calling the native method without the library loaded would throw
            // UnsatisfiedLinkError, so the flag guards it.
            if (nativeBridgeInterfaceLoaded) {
                javaShutdown();
            } else {
                System.err.println("No javaShutdown: accessBridge was NOT started");
            }
        } // end run()
    } // end class ShutdownHook

    /**
     * This is the entry point used when the jar is attached to a running JVM as an agent.
     * agentArgs and inst are ignored.
     */
    public static void agentmain(String agentArgs, Instrumentation inst) throws Exception {
        System.err.println("UiBotJavaBridge loaded by agent injection");
        main(null);
    }

    public static void  main(String[] args){
        // The flag was already set by the static block, so this only decides whether to build the
        // instance that starts the thread.
        if (!nativeBridgeInterfaceLoaded) {
            System.err.println("main: native bridge not loaded!");
        } else {
            new UiBotJavaBridge();
        }
    }
}

/*
 * A stand-in for the native library "keys" that RTFDataProvider loads (System.loadLibrary("keys")).
 * The app's library holds the API key behind RTFDataProvider.getNativeKey(); this one holds no key
 * and defines no function. It loads, and a call of getNativeKey() then throws the
 * UnsatisfiedLinkError that RTFDataProvider.getProjectInfo catches, so project/info goes out unsigned.
 * The build compiles it for this machine (gcc -shared -fPIC) to target/native/libkeys.so.
 */

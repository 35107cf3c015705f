/*
 * Stand-in for PrefUtil's native library, which is not part of this build. Its name is a hidden
 * string, so System.loadLibrary asks for "lib.so"; the build compiles this file under that name
 * into target/native. The library holds the app's hidden-value codecs; nothing in the app calls
 * them, so this stand-in only has to load.
 */
int prefutil_stand_in;

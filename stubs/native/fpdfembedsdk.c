/*
 * Stand-in for the native PDF library "fpdfembedsdk" that ReaderView loads with System.loadLibrary.
 * The real library is not here; this empty library only lets that call succeed. The PDF work is done in
 * Java by the EMBJavaSupport stand-in (stubs/), which declares no native methods.
 */

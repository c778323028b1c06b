package androidx.startup

/** androidx.startup's resource ids, which its AAR's classes.jar leaves out; values/public.xml pins them. */
object R { object string { const val androidx_startup = 0x7f110000 } }

package androidx.work

/** WorkManager's resource ids, which its AAR's classes.jar leaves out; values/public.xml pins them. */
object R { object bool { const val workmanager_test_configuration = 0x7f040000 } }

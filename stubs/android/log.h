/* Stand-in for the Android NDK's <android/log.h>, which gobind's JNI glue includes: it writes the
   glue's log lines to stderr, so the glue builds and runs on a plain JVM. */
#pragma once
#include <stdarg.h>
#include <stdio.h>

enum { ANDROID_LOG_INFO = 4, ANDROID_LOG_FATAL = 7 };

static inline int __android_log_print(int prio, const char *tag, const char *fmt, ...) {
	va_list ap;
	va_start(ap, fmt);
	fprintf(stderr, "%s: ", tag);
	int n = vfprintf(stderr, fmt, ap);
	va_end(ap);
	fputc('\n', stderr);
	return n;
}

#!/usr/bin/env bash
# Generates the gobind glue into target/ and builds target/lib/libgojni.so for this machine.
set -eu
cd "$(dirname "$0")"
out=target/gobind
sed -n 's/.*String StyleCSS = "\(.*\)";$/\1/p' src/main/java/space/welnetor/gmitohtml/Gmitohtml.java |
	sed -e 's/\\"/"/g' -e 's/\\n/\n/g' | head -c -1 > src/main/go/style.css
rm -rf $out && go tool gobind -lang=go,java -javapkg=space.welnetor -outdir=$out ./src/main/go
rm -r $out/java/space
for f in $out/src/gobind/*_android.[cg]*; do mv "$f" "${f/_android./_jni.}"; done
if [ -z "${JAVA_HOME:-}" ]; then
	JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
fi
export JAVA_HOME
mkdir -p target/lib && ar rc target/lib/liblog.a
CGO_CFLAGS="-I$JAVA_HOME/include -I$JAVA_HOME/include/linux -I$PWD/stubs -D__GOBIND_ANDROID__ -Wno-incompatible-pointer-types" \
CGO_LDFLAGS="-L$PWD/target/lib" go build -buildmode=c-shared -o target/lib/libgojni.so ./$out/src/gobind

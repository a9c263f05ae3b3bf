#!/bin/sh
# Starts the server's stand-in and the app under Robolectric from its launcher: sh start.sh [e-mail password]
# Each screen is saved as text (and as PNG where the machine's graphics allow) in target/screens.
mode=LEGACY; [ "$(uname -m)" = x86_64 ] && mode=NATIVE
exec mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Drobolectric.graphicsMode=$mode \
  ${1:+-Dstart.email=$1} ${2:+-Dstart.password=$2}

#!/usr/bin/env bash
# Unpacks AAR dependencies, runs aapt (R.java, resources.ap_, Robolectric's test_config.properties)
# and makes the server stub's TLS key (target/stub.p12).
set -euo pipefail
T=target; rm -rf $T/aar; mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
S=(-S src/main/res); pk=()
for f in $T/aars/*.aar; do n=$(basename "$f" .aar); mkdir -p $T/aar/$n; unzip -qo "$f" -d $T/aar/$n
  [ -f $T/aar/$n/classes.jar ] && unzip -qo $T/aar/$n/classes.jar -d $T/classes -x 'META-INF/*' || true
  if [ -d $T/aar/$n/res ] && [ -n "$(ls -A $T/aar/$n/res)" ]; then S+=(-S $T/aar/$n/res); pk+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $T/aar/$n/AndroidManifest.xml | head -1)"); fi
done
find $T/aar -path "*/res/values*/*.xml" -exec sed -i "s|<id name=|<item type=\"id\" name=|g" {} +
extra=$(IFS=:; echo "${pk[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${S[@]}" -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ ${extra:+--extra-packages $extra}
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.selletix.tapalinterceptionapp
P
[ -f $T/stub.p12 ] || keytool -genkeypair -keystore $T/stub.p12 -storetype PKCS12 -storepass changeit -keypass changeit \
  -alias stub -keyalg RSA -dname CN=survey-sync.example -validity 3650 -ext SAN=dns:survey-sync.example,dns:brewco.example,dns:fieldapi.example,dns:sync.example >/dev/null 2>&1

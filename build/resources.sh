#!/bin/bash
# Compiles src/main/res with the resources of every unpacked AAR: R.java for the app, its other R packages and each
# library package, and target/resources.ap_ for Robolectric. AAR classes are unpacked into target/classes.
set -e
T=target; mkdir -p $T/classes $T/generated-sources/r $T/aar-res
res=(-S src/main/res); pkgs=(it.taldalor.edicola it.taldalor.flipper it.android.limes it.taldalor.dshinapppurchase com.gartetro.iab.sdk)
for a in $T/aar/*.aar; do
  n=$(basename $a .aar); d=$T/aar/$n
  if [ ! $d/.done -nt $a ] || [ ! -f $T/classes/.aars ]; then
    rm -rf $d; unzip -qqo $a -d $d
    [ -f $d/classes.jar ] && (cd $T/classes && unzip -qqo ../../$d/classes.jar -x 'META-INF/MANIFEST.MF' >/dev/null 2>&1 || true)
    for j in $d/libs/*.jar; do [ -f "$j" ] && (cd $T/classes && unzip -qqo ../../$j -x 'META-INF/MANIFEST.MF' >/dev/null 2>&1 || true); done
    if [ -d $d/res ]; then
      rm -rf $T/aar-res/$n; cp -r $d/res $T/aar-res/$n
      # Debian's framework-res is API 29: name later framework attributes as local ones, so R's field names stay.
      python3 build/aarres.py $T/aar-res/$n
    fi
    touch $d/.done
  fi
  [ -d $d/res ] && res+=(-S $T/aar-res/$n)
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
  [ -n "$p" ] && [ -d $d/res -o -f $d/R.txt ] && pkgs+=($p)
done
touch $T/classes/.aars
# com.ixtazo.lib.ersdk keeps its hand-written R.java (its ids are pinned in res/values/public.xml).
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -A src/main/assets "${res[@]}" -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages $(IFS=:; echo "${pkgs[*]}")

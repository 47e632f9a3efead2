#!/bin/bash
# Unpacks the AARs onto the class path and makes R with Debian's aapt.
set -euo pipefail
T=target R=target/generated-sources/r
mkdir -p $T/classes $R $T/aar
res=() libs=()
IFS=: read -ra aars < $T/aars.txt || true
for a in "${aars[@]}"; do
  d=$T/aar/$(basename "$a" .aar)/
  if [ ! -d "$d" ]; then
    unzip -qqo "$a" classes.jar 'libs/*' 'res/*' R.txt AndroidManifest.xml -d "$d" 2>/dev/null || [ $? = 11 ]
    # aapt2-only syntax that Debian's aapt (v1) rejects
    if [ -d "$d"res ]; then
      find "$d"res -path '*/values*/*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
          -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
      find "$d"res -path '*/layout*/*.xml' -exec sed -i 's|"@id/|"@+id/|g' {} +
    fi
    for j in "$d"classes.jar "$d"libs/*.jar; do
      [ -f "$j" ] && { unzip -qqo "$j" -d $T/classes -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]; }
    done
  fi
  # kotlinc finds a library's top-level functions (core-ktx's SharedPreferences.edit {}) only through its .kotlin_module
  [ -f "$d"classes.jar ] && { unzip -qqo "$d"classes.jar 'META-INF/*.kotlin_module' -d $T/classes 2>/dev/null || true; }
  [ -d "$d"res ] && res+=(-S "$d"res)
  [ -s "$d"R.txt ] && libs+=("$d")
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --output-text-symbols $T \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $R -F $T/resources.ap_
# AAR classes.jar ships no R classes: one R.java per AAR package, from its R.txt and the ids aapt gave
for d in "${libs[@]}"; do
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml | head -1)
  mkdir -p $R/${pkg//.//}
  awk -v pkg="$pkg" 'NR == FNR { v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); id[$2 " " $3] = v; next }
    FNR == 1 { print "package " pkg ";\npublic final class R {" }
    ($2 " " $3) in id { if ($2 != t) { if (t != "") print "  }"; t = $2; print "  public static final class " t " {" }
      print "    public static final " $1 " " $3 " = " id[$2 " " $3] ";" }
    END { if (t != "") print "  }"; print "}" }' $T/R.txt "$d"R.txt > $R/${pkg//.//}/R.java
done

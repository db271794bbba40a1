#!/bin/bash
# Packages src/main/res with Debian's aapt into <out>/resources.ap_ (default target/), giving every
# resource that the committed R.java names exactly its R.java id (values/public.xml in a copy of res).
set -e
cd "$(dirname "$0")"
out=${1:-target}
fw=/usr/share/android-framework-res/framework-res.apk
tmp=$out/aapt
rm -rf "$tmp" && mkdir -p "$tmp/gen"
aapt package -f -M src/main/AndroidManifest.xml -S src/main/res -I $fw -J "$tmp/gen" --output-text-symbols "$tmp"
cp -r src/main/res "$tmp/res"
awk '
  FNR == NR {
    if ($0 ~ /static final class/) { type = $5 }
    else if ($0 ~ /static final int [a-zA-Z_0-9]+ *=/) { sub(/;.*/, ""); id[type " " $5] = $7 }
    next
  }
  $1 == "int" && $2 != "styleable" && (($2 " " $3) in id) {
    printf "  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", $2, $3, id[$2 " " $3]
    if ($2 == "id") printf "  <item type=\"id\" name=\"%s\"/>\n", $3
  }
  BEGIN { print "<resources>" } END { print "</resources>" }
' src/main/java/so/shanku/essential/R.java "$tmp/R.txt" > "$tmp/res/values/public.xml"
aapt package -f -M src/main/AndroidManifest.xml -S "$tmp/res" -I $fw -F "$out/resources.ap_"

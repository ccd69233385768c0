#!/bin/sh
# The plainest validation script of the validate/transform server (validate-transform.file.script),
# run in the server's working folder as
#   validate.sh <start ddMMMyyyy> <start HHmm> <end ddMMMyyyy> <end HHmm>
# It reads the series the DBI extracted to dated/validate-transform/extract.dss (the DSS stand-in
# format of stubs/hec/heclib/dss/HecDataManager.java) and writes dated/validate-transform/post.dss:
# for each record whose F part is RAW the record with the F part REV, of its values in the window
# less the negative ones (no stage reads below 0).  Exit code 1 is success, 0 an error.
in=dated/validate-transform/extract.dss
out=dated/validate-transform/post.dss
[ -f "$in" ] || exit 0
: > "$out" || exit 0
awk -v from="$1 $2" -v to="$3 $4" -v out="$out" '
function key(t) {
  return substr(t, 6, 4) sprintf("%02d", (index("JanFebMarAprMayJunJulAugSepOctNovDec", substr(t, 3, 3)) + 2) / 3) substr(t, 1, 2) substr(t, 11, 4)
}
function flush() {
  if (path != "") { print length(data) " TS " path > out; print data > out }
  path = ""
}
left == 0 {
  flush(); left = $1; n = split($3, p, "/")
  if ($2 == "TS" && toupper(p[7]) == "RAW") { path = "/" p[2] "/" p[3] "/" p[4] "/" p[5] "/" p[6] "/REV/"; data = "" }
  first = 1; next
}
{
  left -= length($0); if (left > 0) left--
  if (path == "") next
  if (first) { data = $0; first = 0 }
  else if ($3 >= 0 && key($1 " " $2) >= key(from) && key($1 " " $2) <= key(to)) data = data "\n" $0
}
END { flush() }' "$in" || exit 0
exit 1

#!/usr/bin/env python3
"""Writes res/values/ids.xml and public.xml so that aapt gives each resource res/ defines the id
that the first commit's R.java names. Run from the project's root after changing res/."""
import glob, os, re
R = {}
for t, body in re.findall(r"class (\w+) \{(.*?)\n\t\}", open("src/main/java/com/vallenor/meike_user/R.java").read(), re.S):
    if t != "styleable":
        R[t] = dict(re.findall(r"int (\w+) = (0x[0-9a-f]+);", body))
res = "src/main/res"
defined, ids = set(), set()
for f in glob.glob(res + "/*/*"):
    folder, name = f.split("/")[-2], os.path.basename(f)
    text = open(f, encoding="utf-8", errors="ignore").read() if f.endswith(".xml") else ""
    ids |= set(re.findall(r"@\+?id/(\w+)", text))
    if folder.startswith("values"):
        if name in ("ids.xml", "public.xml"):
            continue
        for tag, n in re.findall(r"<(string|color|style|dimen|string-array|array|integer-array|attr)\s+name=\"([\w.]+)\"", text):
            defined.add(({"string-array": "array", "integer-array": "array"}.get(tag, tag), n))
    else:
        defined.add((folder.split("-")[0], name.split(".")[0]))
ids &= set(R["id"])
defined |= {("id", i) for i in ids}
with open(res + "/values/ids.xml", "w") as o:
    o.write("<resources>\n" + "".join('    <item type="id" name="%s"/>\n' % i for i in sorted(ids)) + "</resources>\n")
with open(res + "/values/public.xml", "w") as o:
    o.write("<resources>\n" + "".join('    <public type="%s" name="%s" id="%s"/>\n' % (t, n, R[t][n.replace(".", "_")])
            for t, n in sorted(defined) if n.replace(".", "_") in R.get(t, {})) + "</resources>\n")
for f in glob.glob(res + "/*/*.xml"):
    s = open(f, encoding="utf-8").read()
    if "@+id/" in s:
        open(f, "w", encoding="utf-8").write(s.replace("@+id/", "@id/"))

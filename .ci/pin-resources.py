#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml (and ids.xml) so that aapt gives every resource
that exists under src/main/res the id that the first commit's R.java names for it.
Run it after adding or removing a resource."""
import os, re, glob
from xml.etree import ElementTree as ET

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..")
RES = os.path.join(ROOT, "src/main/res")
r_ids, cls = {}, None
for line in open(os.path.join(ROOT, "src/main/java/com/tw/dm/R.java"), encoding="utf-8"):
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        cls = m.group(1)
    m = re.match(r"\s*public static final int (\w+) = (0x[0-9a-f]+);", line)
    if m and cls != "styleable":
        r_ids[(cls, m.group(1))] = m.group(2)

found, ids, styles = set(), set(), {}
for d in os.listdir(RES):
    kind = d.split("-")[0]
    for f in glob.glob(os.path.join(RES, d, "*")):
        name = os.path.basename(f).split(".")[0]
        if kind != "values":
            found.add((kind, name))
        if not f.endswith(".xml"):
            continue
        text = open(f, encoding="utf-8").read()
        ids.update(re.findall(r'@\+id/(\w+)', text))
        if kind != "values" or name in ("public", "ids"):
            continue
        for el in ET.parse(f).getroot().iter():
            n = el.get("name")
            if n is None:
                continue
            tag = {"string-array": "array", "integer-array": "array", "declare-styleable": None,
                   "item": el.get("type"), "enum": "id", "flag": "id", "bool": "bool",
                   "integer": "integer", "plurals": "plurals"}.get(el.tag, el.tag)
            if tag == "id":
                ids.add(n)
            elif tag and not n.startswith("android:"):
                if tag == "style":
                    styles[n.replace(".", "_")] = n
                found.add((tag, n.replace(".", "_")))
        for styleable in re.findall(r'<declare-styleable[^>]*>(.*?)</declare-styleable>', text, re.S):
            found.update(("attr", a) for a in re.findall(r'<attr name="(\w+)"', styleable))

pinned_ids = sorted(i for i in ids if ("id", i) in r_ids)
found.update(("id", i) for i in pinned_ids)
with open(os.path.join(RES, "values/ids.xml"), "w", encoding="utf-8") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    out.writelines('    <item type="id" name="%s" />\n' % i for i in pinned_ids)
    out.write("</resources>\n")
with open(os.path.join(RES, "values/public.xml"), "w", encoding="utf-8") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for (t, n), v in sorted(r_ids.items(), key=lambda kv: kv[1]):
        if (t, n) in found:
            out.write('    <public type="%s" name="%s" id="%s" />\n' % (t, styles.get(n, n) if t == "style" else n, v))
    out.write("</resources>\n")
missing = sorted("%s/%s" % k for k in found if k not in r_ids)
if missing:
    print("not in R.java (aapt gives them free ids):", " ".join(missing))

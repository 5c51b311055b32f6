#!/usr/bin/env python3
"""Unpacks the AARs that android-libs copied into <target>/aars and prepares them for Debian's aapt.

- every AAR is unzipped into <target>/aar/<name>; its classes.jar and libs/*.jar go into
  <target>/classes, so the module's output holds the AAR classes;
- its res/ is copied to <target>/aar-res/<name> and rewritten so that aapt v1, linking against the
  API 29 framework-res.apk, accepts it (the changes are listed in <target>/res-prep-report.txt);
- <target>/aar-packages.txt lists "<name> <package>" for every AAR with resources and a non-empty R.txt.
"""
import os
import re
import shutil
import sys
import zipfile

TARGET = sys.argv[1]
AARS = os.path.join(TARGET, "aars")
UNPACKED = os.path.join(TARGET, "aar")
CLASSES = os.path.join(TARGET, "classes")
RES = os.path.join(TARGET, "aar-res")
report = []

# Framework resources newer than API 29 that aapt v1 cannot link.
NEW_FRAMEWORK = re.compile(r"@android:color/system_|\?android:attr/lStar|android:lStar")
NEW_QUALIFIER = re.compile(r"-v(3[0-9])(\b|-|$)")


def unzip_jar(data, dest):
    import io
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for info in jar.infolist():
            # Kotlin needs the .kotlin_module files to find top-level functions of the libraries.
            if info.is_dir() or (info.filename.startswith("META-INF/") and not info.filename.endswith(".kotlin_module")):
                continue
            out = os.path.join(dest, info.filename)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            with open(out, "wb") as f:
                f.write(jar.read(info))


def xml_files(res_dir):
    for root, _, files in os.walk(res_dir):
        for fn in files:
            if fn.endswith(".xml"):
                yield root, fn, os.path.join(root, fn)


def expand_macros(res_dir, name):
    macros = {}
    pattern = re.compile(r'<macro name="([^"]+)">([^<]*)</macro>\s*')
    for _, _, p in xml_files(res_dir):
        text = open(p, encoding="utf-8").read()
        found = pattern.findall(text)
        if found:
            macros.update({k: v.strip() for k, v in found})
            open(p, "w", encoding="utf-8").write(pattern.sub("", text))
    if not macros:
        return
    report.append(f"{name}: expanded and dropped {len(macros)} <macro> definitions")
    use = re.compile(r"@macro/([A-Za-z0-9_.]+)")
    for _, _, p in xml_files(res_dir):
        text = open(p, encoding="utf-8").read()
        new = text
        for _ in range(5):
            new = use.sub(lambda m: macros.get(m.group(1), m.group(0)), new)
        if new != text:
            open(p, "w", encoding="utf-8").write(new)


def fix_values(text, name, path):
    # <id name="x"/> -> <item type="id" name="x"/>
    text = re.sub(r"<id name=\"([^\"]+)\"\s*/>", r'<item type="id" name="\1"/>', text)
    text = re.sub(r"<id name=\"([^\"]+)\"\s*>\s*</id>", r'<item type="id" name="\1"/>', text)
    # format on references to framework attrs
    text = re.sub(r'(<attr name="android:[A-Za-z]+")\s+format="[^"]*"', r"\1", text)
    text = re.sub(r'<attr\s+format="[^"]*"\s+(name="android:[A-Za-z]+")', r"<attr \1", text)
    # percent dimens
    text = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>', r'<item type="dimen" name="\1">\2</item>', text)

    # repeated <attr> inside one declare-styleable
    def dedupe(m):
        seen = set()
        out = []
        for line in m.group(0).split("\n"):
            a = re.search(r'<attr name="([^"]+)"', line)
            if a and "/>" in line:
                if a.group(1) in seen:
                    report.append(f"{name}: dropped a repeated attr {a.group(1)} in {os.path.basename(path)}")
                    continue
                seen.add(a.group(1))
            out.append(line)
        return "\n".join(out)
    text = re.sub(r"<declare-styleable[^>]*>.*?</declare-styleable>", dedupe, text, flags=re.S)
    # items and attrs naming framework resources newer than API 29
    lines = []
    for line in text.split("\n"):
        if NEW_FRAMEWORK.search(line) and ("<item" in line or "<attr" in line) and line.strip().endswith(("/>", "</item>")):
            report.append(f"{name}: dropped `{line.strip()}` ({os.path.basename(path)})")
            continue
        lines.append(line)
    return "\n".join(lines)


def prepare_res(src, dest, name):
    shutil.copytree(src, dest)
    for d in sorted(os.listdir(dest)):
        if NEW_QUALIFIER.search(d):
            shutil.rmtree(os.path.join(dest, d))
            report.append(f"{name}: dropped res/{d} (qualifier newer than the API 29 framework)")
    expand_macros(dest, name)
    for root, fn, p in list(xml_files(dest)):
        text = open(p, encoding="utf-8").read()
        folder = os.path.basename(root)
        if folder.startswith("values"):
            new = fix_values(text, name, p)
        else:
            new = re.sub(r'"@id/', '"@+id/', text)
            if NEW_FRAMEWORK.search(new):
                os.remove(p)
                report.append(f"{name}: dropped res/{folder}/{fn} (names a framework resource newer than API 29)")
                continue
        if new != text:
            open(p, "w", encoding="utf-8").write(new)


def main():
    for d in (UNPACKED, RES):
        shutil.rmtree(d, ignore_errors=True)
    os.makedirs(CLASSES, exist_ok=True)
    packages = []
    for root, _, files in os.walk(AARS):
        for fn in sorted(files):
            if not fn.endswith(".aar"):
                continue
            name = fn[:-4]
            dest = os.path.join(UNPACKED, name)
            with zipfile.ZipFile(os.path.join(root, fn)) as aar:
                aar.extractall(dest)
                for entry in aar.namelist():
                    if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                        unzip_jar(aar.read(entry), CLASSES)
            res = os.path.join(dest, "res")
            rtxt = os.path.join(dest, "R.txt")
            manifest = open(os.path.join(dest, "AndroidManifest.xml"), encoding="utf-8").read()
            package = re.search(r'package="([^"]+)"', manifest).group(1)
            has_res = os.path.isdir(res) and any(os.scandir(res))
            if has_res:
                prepare_res(res, os.path.join(RES, name), name)
            if os.path.exists(rtxt) and os.path.getsize(rtxt) > 0:
                packages.append(f"{name} {package} {'res' if has_res else 'nores'}")
    with open(os.path.join(TARGET, "aar-packages.txt"), "w") as f:
        f.write("\n".join(sorted(packages)) + "\n")
    with open(os.path.join(TARGET, "res-prep-report.txt"), "w") as f:
        f.write("\n".join(report) + "\n")


main()

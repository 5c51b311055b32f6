#!/usr/bin/env python3
"""Runs Debian's aapt over the app's resources and the prepared AAR resources.

Usage: aapt.py <src/main> <android-libs target> <app target>
Writes <app target>/resources.ap_ (the resource APK that Robolectric loads) and, under
<app target>/generated-sources/r, the app's R.java and one R.java for every AAR package with an
R.txt (holding the fields its R.txt lists, with the app's ids), but for the two packages whose
R.java the first commit holds.
"""
import os
import re
import subprocess
import sys

MAIN, LIBS, TARGET = sys.argv[1:4]
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGE = "cn.zalvatec.koudai"
OWN_R = {"androidx.recyclerview", "cn.zalvatec.koudai.lib_base"}
GEN = os.path.join(TARGET, "generated-sources", "r")
# android:lStar (API 31) is unknown to the API 29 framework-res.apk; core's colour-state-list code
# reads it through R.styleable.ColorStateListItem, so it is put back with its real id.
LSTAR = "0x01010647"


def main():
    res_dirs = [os.path.join(MAIN, "res")]
    res_root = os.path.join(LIBS, "aar-res")
    for name in sorted(os.listdir(res_root)):
        res_dirs.append(os.path.join(res_root, name))
    os.makedirs(GEN, exist_ok=True)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", os.path.join(MAIN, "AndroidManifest.xml"), "-I", FRAMEWORK,
           "-J", GEN, "-F", os.path.join(TARGET, "resources.ap_")]
    for d in res_dirs:
        cmd += ["-S", d]
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode != 0:
        sys.stderr.write(result.stdout + result.stderr)
        sys.exit(result.returncode)
    app_r = os.path.join(GEN, *APP_PACKAGE.split("."), "R.java")
    put_back_lstar(app_r)
    symbols = read_symbols(app_r)
    missing = []
    for line in open(os.path.join(LIBS, "aar-packages.txt")):
        if not line.strip():
            continue
        name, package, _ = line.split()
        if package in OWN_R or package == APP_PACKAGE:
            continue
        write_library_r(package, os.path.join(LIBS, "aar", name, "R.txt"), symbols, missing)
    with open(os.path.join(TARGET, "r-missing.txt"), "w") as f:
        f.write("\n".join(missing) + "\n")


def put_back_lstar(path):
    text = open(path, encoding="utf-8").read()
    m = re.search(r"public static final int\[\] ColorStateListItem = \{\s*([^}]*)\}", text)
    if not m or LSTAR in m.group(1):
        return
    ids = [x.strip() for x in m.group(1).split(",") if x.strip()]
    pos = len([x for x in ids if x.lower().startswith("0x0101")])
    ids.insert(pos, LSTAR)
    text = text.replace(m.group(0), "public static final int[] ColorStateListItem = {\n            "
                        + ", ".join(ids) + "\n        }")

    def shift(mm):
        index = int(mm.group(2))
        return f"{mm.group(1)}{index + 1 if index >= pos else index};"
    text = re.sub(r"(public static final int ColorStateListItem_\w+\s*=\s*)(\d+);", shift, text)
    text = text.replace("public static final int ColorStateListItem_alpha",
                        f"public static final int ColorStateListItem_android_lStar={pos};\n"
                        "        public static final int ColorStateListItem_alpha", 1)
    open(path, "w", encoding="utf-8").write(text)


def read_symbols(path):
    """{(type, name): java value text} from the app's R.java."""
    text = open(path, encoding="utf-8").read()
    symbols = {}
    for cls in re.finditer(r"public static final class (\w+) \{(.*?)\n    \}", text, re.S):
        typ, body = cls.group(1), re.sub(r"/\*.*?\*/", "", cls.group(2), flags=re.S)
        for m in re.finditer(r"public static final int (\w+)\s*=\s*([^;]+);", body):
            symbols[(typ, m.group(1))] = ("int", m.group(2).strip())
        for m in re.finditer(r"public static final int\[\] (\w+)\s*=\s*\{([^}]*)\};", body):
            symbols[(typ, m.group(1))] = ("int[]", "{ " + " ".join(m.group(2).split()) + " }")
    return symbols


def write_library_r(package, rtxt, symbols, missing):
    classes = {}
    for line in open(rtxt, encoding="utf-8"):
        parts = line.split()
        if len(parts) < 3:
            continue
        kind, typ, name = parts[0], parts[1], parts[2]
        found = symbols.get((typ, name))
        if found is None:
            missing.append(f"{package}: {typ}.{name}")
            value = "{ }" if kind == "int[]" else "0"
        else:
            value = found[1]
        classes.setdefault(typ, []).append(f"        public static {kind} {name} = {value};")
    out = [f"package {package};", "", "public final class R {", "    private R() {}"]
    for typ, fields in classes.items():
        out += ["", f"    public static final class {typ} {{", f"        private {typ}() {{}}"] + fields + ["    }"]
    out.append("}")
    dest = os.path.join(GEN, *package.split("."))
    os.makedirs(dest, exist_ok=True)
    with open(os.path.join(dest, "R.java"), "w", encoding="utf-8") as f:
        f.write("\n".join(out) + "\n")


main()

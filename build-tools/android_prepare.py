#!/usr/bin/env python3
"""Build step run by Maven in generate-sources (see pom.xml).

Puts the classes of every AAR that Maven resolved on the class path (main AARs into
target/classes, test-only AARs into target/test-classes), links the app's and the AARs'
resources with Debian's aapt into R.java (one set of ids for the app, app.main and every
library package) and resources.ap_, and writes Robolectric's test_config.properties.

Usage: android_prepare.py PROJECT_DIR TARGET_DIR FRAMEWORK_RES_APK
"""
import hashlib
import io
import os
import re
import shutil
import struct
import subprocess
import sys
import zipfile

# android.support names that floatingactionbutton 1.3.0 links against, and their AndroidX names
# (what Gradle's Jetifier does for such a library).
SUPPORT_TO_ANDROIDX = [
    ("android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"),
    ("android/support/v4/view/", "androidx/core/view/"),
    ("android/support/annotation/", "androidx/annotation/"),
]


def read_classpath(path):
    with open(path) as f:
        return [p for p in f.read().strip().split(os.pathsep) if p]


def jetify_class(data):
    """Rewrites android/support names in a class file's constant pool."""
    count = struct.unpack(">H", data[8:10])[0]
    out = io.BytesIO()
    out.write(data[:10])
    pos = 10
    i = 1
    changed = False
    while i < count:
        tag = data[pos]
        if tag == 1:
            length = struct.unpack(">H", data[pos + 1:pos + 3])[0]
            text = data[pos + 3:pos + 3 + length]
            for old, new in SUPPORT_TO_ANDROIDX:
                if old.encode() in text:
                    text = text.replace(old.encode(), new.encode())
                    changed = True
            out.write(bytes([1]) + struct.pack(">H", len(text)) + text)
            pos += 3 + length
        else:
            size = {3: 5, 4: 5, 5: 9, 6: 9, 7: 3, 8: 3, 9: 5, 10: 5, 11: 5, 12: 5,
                    15: 4, 16: 3, 17: 5, 18: 5, 19: 3, 20: 3}[tag]
            out.write(data[pos:pos + size])
            pos += size
            if tag in (5, 6):
                i += 1
        i += 1
    out.write(data[pos:])
    return out.getvalue() if changed else data


def is_r_class(name):
    base = os.path.basename(name)
    return base == "R.class" or base.startswith("R$")


def extract_jar(jar_bytes, dest):
    with zipfile.ZipFile(io.BytesIO(jar_bytes)) as jar:
        for entry in jar.infolist():
            if entry.is_dir() or not entry.filename.endswith(".class") or is_r_class(entry.filename):
                continue
            data = jar.read(entry)
            if b"android/support/" in data:
                data = jetify_class(data)
            target = os.path.join(dest, entry.filename)
            os.makedirs(os.path.dirname(target), exist_ok=True)
            with open(target, "wb") as f:
                f.write(data)


def patch_values(text):
    # aapt v1 does not know <id name="x"/> in values files, nor format= on android: attrs.
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', text)
    text = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r'<attr \1', text)
    return text


def unpack_aar(aar, classes_dir, res_root):
    name = os.path.basename(aar)[:-4]
    package = None
    res_dir = None
    with zipfile.ZipFile(aar) as z:
        names = z.namelist()
        if "classes.jar" in names:
            extract_jar(z.read("classes.jar"), classes_dir)
        for n in names:
            if n.startswith("libs/") and n.endswith(".jar"):
                extract_jar(z.read(n), classes_dir)
        if "AndroidManifest.xml" in names:
            m = re.search(r'package="([^"]+)"', z.read("AndroidManifest.xml").decode("utf-8"))
            package = m.group(1) if m else None
        res_files = [n for n in names if n.startswith("res/") and not n.endswith("/")]
        if res_files:
            res_dir = os.path.join(res_root, name, "res")
            for n in res_files:
                target = os.path.join(res_root, name, n)
                os.makedirs(os.path.dirname(target), exist_ok=True)
                data = z.read(n)
                if n.endswith(".xml"):
                    data = patch_values(data.decode("utf-8")).encode("utf-8")
                with open(target, "wb") as f:
                    f.write(data)
    return package, res_dir


def declare_referenced_ids(res_dirs, out_dir):
    """Declares every @id/x that a library references, so aapt accepts forward references."""
    ids = set()
    for res in res_dirs:
        for root, _, files in os.walk(res):
            for fn in files:
                if fn.endswith(".xml"):
                    with open(os.path.join(root, fn), encoding="utf-8", errors="replace") as f:
                        ids.update(re.findall(r'"@id/([A-Za-z0-9_]+)"', f.read()))
    values = os.path.join(out_dir, "values")
    os.makedirs(values, exist_ok=True)
    with open(os.path.join(values, "referenced_ids.xml"), "w") as f:
        f.write("<resources>\n")
        for i in sorted(ids):
            f.write('  <item type="id" name="%s"/>\n' % i)
        f.write("</resources>\n")


def stamp_of(project, main_cp, test_cp):
    h = hashlib.sha256()
    h.update("\n".join(main_cp + test_cp).encode())
    h.update(open(__file__, "rb").read())
    for root in (os.path.join(project, "src/main/res"), os.path.join(project, "src/main/AndroidManifest.xml")):
        paths = [root] if os.path.isfile(root) else sorted(
            os.path.join(d, f) for d, _, fs in os.walk(root) for f in fs)
        for p in paths:
            h.update(p.encode())
            h.update(open(p, "rb").read())
    return h.hexdigest()


def main():
    project, target, framework = sys.argv[1:4]
    android = os.path.join(target, "android")
    main_cp = read_classpath(os.path.join(android, "main-classpath.txt"))
    test_cp = read_classpath(os.path.join(android, "test-classpath.txt"))
    stamp_file = os.path.join(android, "stamp")
    stamp = stamp_of(project, main_cp, test_cp)
    gen = os.path.join(target, "generated-sources", "r")
    ap = os.path.join(android, "resources.ap_")
    if os.path.exists(stamp_file) and open(stamp_file).read() == stamp and os.path.exists(ap) \
            and os.path.isdir(os.path.join(target, "classes", "androidx")):
        print("android resources: up to date")
        return

    classes = os.path.join(target, "classes")
    test_classes = os.path.join(target, "test-classes")
    res_root = os.path.join(android, "aar")
    shutil.rmtree(res_root, ignore_errors=True)
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen, exist_ok=True)

    packages = ["app.main"]
    res_dirs = []
    main_aars = [p for p in main_cp if p.endswith(".aar")]
    for aar in main_aars:
        package, res_dir = unpack_aar(aar, classes, res_root)
        if package and package not in packages:
            packages.append(package)
        if res_dir:
            res_dirs.append(res_dir)
    for aar in test_cp:
        if aar.endswith(".aar") and aar not in main_aars:
            unpack_aar(aar, test_classes, os.path.join(android, "test-aar"))

    ids_dir = os.path.join(android, "ids-res")
    declare_referenced_ids(res_dirs, ids_dir)

    manifest = os.path.join(project, "src/main/AndroidManifest.xml")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", manifest, "-S", os.path.join(project, "src/main/res")]
    for res in res_dirs:
        cmd += ["-S", res]
    cmd += ["-S", ids_dir, "-I", framework, "-J", gen,
            "--extra-packages", ":".join(packages), "-F", ap]
    subprocess.run(cmd, check=True)

    # The generated comments make up most of R.java's size.
    for root, _, files in os.walk(gen):
        for fn in files:
            if fn == "R.java":
                p = os.path.join(root, fn)
                with open(p) as f:
                    text = f.read()
                text = re.sub(r"/\*.*?\*/", "", text, flags=re.S)
                text = "\n".join(line for line in text.splitlines() if line.strip())
                with open(p, "w") as f:
                    f.write(text + "\n")

    config_dir = os.path.join(test_classes, "com", "android", "tools")
    os.makedirs(config_dir, exist_ok=True)
    with open(os.path.join(config_dir, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\n" % os.path.abspath(manifest))
        f.write("android_resource_apk=%s\n" % os.path.abspath(ap))
        f.write("android_custom_package=com.landaria.videotomp3\n")
    with open(stamp_file, "w") as f:
        f.write(stamp)
    print("android resources: linked %d AARs, R for %d packages" % (len(main_aars), len(packages)))


if __name__ == "__main__":
    main()

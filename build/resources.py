#!/usr/bin/env python3
"""Build step run by Maven at generate-sources (see pom.xml).

Unpacks the AARs that maven-dependency-plugin copied to target/aars: their classes go to
target/classes (androidx.test ones to target/test-classes), their res/ is rewritten into a form
Debian's aapt v1 reads, and aapt makes R for the app and each library package plus the resource
apk Robolectric loads (named in com/android/tools/test_config.properties).

Usage: resources.py <project dir> <target dir> <framework-res.apk>
"""
import os, re, shutil, subprocess, sys, zipfile

project, target, framework = sys.argv[1:4]
aar_dir = os.path.join(target, "aars")
res_root = os.path.join(target, "aar-res")
r_dir = os.path.join(target, "generated-sources", "r")
apk = os.path.join(target, "app.ap_")
manifest = os.path.join(project, "src", "main", "AndroidManifest.xml")
assets = os.path.join(project, "src", "main", "assets")
app_package = "org.zalmezo.mindsetforieltsfoundationdemo"

shutil.rmtree(res_root, ignore_errors=True)
shutil.rmtree(r_dir, ignore_errors=True)
os.makedirs(r_dir)


def unjar(data, dest):
    with zipfile.ZipFile(data) as jar:
        for name in jar.namelist():
            if not name.endswith("/") and not name.startswith("META-INF/"):
                jar.extract(name, dest)


def rewrite_values(text, macros, core):
    text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id\s+name="([^"]+)"\s*>([^<]*)</id>', r'<item type="id" name="\1">\2</item>', text)
    text = re.sub(r'<dimen\s+name="([^"]+)"\s*>([^<]*%)</dimen>', r'<item type="dimen" name="\1">\2</item>', text)
    text = re.sub(r'\s*<macro\s+name="[^"]+"\s*>[^<]*</macro>', "", text)
    for name, value in macros.items():
        text = text.replace("@macro/" + name + "<", value + "<").replace('"@macro/' + name + '"', '"' + value + '"')

    def styleable(match):
        block = re.sub(r'<attr\s+format="[^"]*"\s+(name="android:)', r"<attr \1", match.group(0))
        block = re.sub(r'(<attr\s+name="android:[^"]+")\s+format="[^"]*"', r"\1", block)
        if core and 'name="ColorStateListItem"' in block:
            block = re.sub(r'\s*<attr\s+name="android:lStar"\s*/>', "", block)
        return block
    return re.sub(r"<declare-styleable\b.*?</declare-styleable>", styleable, text, flags=re.S)


def rewrite_res(src, dest, core):
    macros = {}
    for folder in os.listdir(src):
        if folder.startswith("values"):
            for name in os.listdir(os.path.join(src, folder)):
                with open(os.path.join(src, folder, name), encoding="utf-8") as f:
                    macros.update(re.findall(r'<macro\s+name="([^"]+)"\s*>([^<]*)</macro>', f.read()))
    for folder in os.listdir(src):
        version = re.search(r"-v(\d+)$", folder)
        if version and int(version.group(1)) >= 30:
            continue
        os.makedirs(os.path.join(dest, folder))
        for name in os.listdir(os.path.join(src, folder)):
            path = os.path.join(src, folder, name)
            if not name.endswith(".xml"):
                shutil.copy(path, os.path.join(dest, folder, name))
                continue
            with open(path, encoding="utf-8") as f:
                text = f.read()
            if folder.startswith("values"):
                text = rewrite_values(text, macros, core)
            else:
                text = text.replace('"@id/', '"@+id/')
                for macro, value in macros.items():
                    text = text.replace('"@macro/' + macro + '"', '"' + value + '"')
            with open(os.path.join(dest, folder, name), "w", encoding="utf-8") as f:
                f.write(text)


res_dirs, packages = [], []
for aar in sorted(os.listdir(aar_dir)):
    if not aar.endswith(".aar"):
        continue
    with zipfile.ZipFile(os.path.join(aar_dir, aar)) as z:
        names = z.namelist()
        classes = os.path.join(target, "test-classes" if aar.startswith("androidx.test") else "classes")
        for name in names:
            if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
                unjar(z.open(name), classes)
        if aar.startswith("androidx.test"):
            continue
        package = re.search(r'package="([^"]+)"', z.read("AndroidManifest.xml").decode()).group(1)
        if "R.txt" in names and z.read("R.txt").strip():
            packages.append(package)
        if any(n.startswith("res/") and not n.endswith("/") for n in names):
            raw = os.path.join(res_root, "raw", aar)
            for name in names:
                if name.startswith("res/") and not name.endswith("/"):
                    z.extract(name, raw)
            dest = os.path.join(res_root, aar[:-4])
            rewrite_res(os.path.join(raw, "res"), dest, package == "androidx.core")
            res_dirs.append(dest)

command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest,
           "-S", os.path.join(project, "src", "main", "res")]
for d in res_dirs:
    command += ["-S", d]
command += ["-I", framework, "--extra-packages", ":".join(packages), "-J", r_dir, "-F", apk, "-A", assets]
subprocess.run(command, check=True)

core_r = os.path.join(r_dir, "androidx", "core", "R.java")
with open(core_r, encoding="utf-8") as f:
    text = f.read()
if "ColorStateListItem_android_lStar" not in text:
    text = re.sub(r"(\n(\s*)public static (final )?int ColorStateListItem_lStar\s*=[^;]*;)",
                  r"\1\n\2public static \3int ColorStateListItem_android_lStar = ColorStateListItem_lStar;", text)
    with open(core_r, "w", encoding="utf-8") as f:
        f.write(text)

config = os.path.join(target, "test-classes", "com", "android", "tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w") as f:
    f.write("android_merged_manifest=%s\nandroid_merged_assets=%s\nandroid_resource_apk=%s\n"
            "android_custom_package=%s\n" % (manifest, assets, apk, app_package))

#!/usr/bin/env python3
"""Android steps of the Maven build (run by antrun in generate-sources, from the project root).

1. Unzips each AAR on the class path (target/aar-main.txt, target/aar-test.txt, written by
   dependency:build-classpath): its classes.jar and libs/*.jar into target/classes (test-only AARs
   into target/test-classes), where both compilers and surefire see them.
2. Copies the app's res and each AAR's res, rewritten where aapt v1 (API 29) can't read them.
3. Links them with Debian's aapt into target/resources.ap_ and the R classes (app and libraries).
4. Writes Robolectric's com/android/tools/test_config.properties.
"""
import glob
import os
import re
import shutil
import subprocess
import zipfile

ROOT = os.getcwd()
T = os.path.join(ROOT, "target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
MANIFEST = os.path.join(ROOT, "src/main/AndroidManifest.xml")
APP_PACKAGE = "com.callefen.android"
FRACTIONS = set()


def read_list(name):
    path = os.path.join(T, name)
    if not os.path.exists(path):
        return []
    text = open(path).read().strip()
    return [p for p in text.split(os.pathsep) if p.endswith(".aar")]


def unpack(aar, classes_dir):
    name = os.path.basename(aar)[:-4]
    dest = os.path.join(T, "aars", name)
    if not os.path.isdir(dest):
        with zipfile.ZipFile(aar) as z:
            z.extractall(dest)
    os.makedirs(classes_dir, exist_ok=True)
    jars = [os.path.join(dest, "classes.jar")] + glob.glob(os.path.join(dest, "libs", "*.jar"))
    for jar in jars:
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                for member in z.namelist():
                    if member.endswith((".class", ".kotlin_module")) or not (member.startswith("META-INF/") or member.endswith("/")):
                        z.extract(member, classes_dir)
    return dest


def package_of(aar_dir):
    text = open(os.path.join(aar_dir, "AndroidManifest.xml"), encoding="utf-8").read()
    return re.search(r'package="([^"]+)"', text).group(1)


def expand_macros(res):
    macros = {}
    for f in glob.glob(os.path.join(res, "values*", "*.xml")):
        for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', open(f, encoding="utf-8").read()):
            macros[m.group(1)] = m.group(2).strip()
    return macros


def fractions(res):
    names = set()
    for f in glob.glob(os.path.join(res, "values*", "*.xml")):
        names.update(re.findall(r'<dimen name="([^"]+)">-?[\d.]+%</dimen>', open(f, encoding="utf-8").read()))
    return names


def rewrite(src, dest, macros):
    """Copies one res folder, rewritten for aapt v1."""
    for sub in sorted(os.listdir(src)):
        v = re.search(r"-v(\d+)", sub)
        if v and int(v.group(1)) >= 30:
            continue
        out_sub = "xml" if sub == "navigation" else sub
        os.makedirs(os.path.join(dest, out_sub), exist_ok=True)
        for fname in os.listdir(os.path.join(src, sub)):
            s, d = os.path.join(src, sub, fname), os.path.join(dest, out_sub, fname)
            if not fname.endswith(".xml"):
                shutil.copyfile(s, d)
                continue
            text = open(s, encoding="utf-8").read()
            for name in FRACTIONS:
                text = text.replace("@dimen/%s<" % name, "@fraction/%s<" % name)
            for key, value in macros.items():
                text = text.replace("@macro/" + key + "<", value + "<").replace('"@macro/' + key + '"', '"' + value + '"')
            if sub.startswith("values"):
                text = re.sub(r"<macro [^>]*>[^<]*</macro>", "", text)
                text = re.sub(r"<id name=\"([^\"]+)\"\s*/>", r'<item type="id" name="\1"/>', text)
                text = re.sub(r"<id name=\"([^\"]+)\">\s*</id>", r'<item type="id" name="\1"/>', text)
                text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', text)
                text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", text)
                text = re.sub(r'<dimen name="([^"]+)">(-?[\d.]+)%</dimen>',
                              r'<item name="\1" type="fraction">\2%</item>', text)
                text = text.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
            else:
                text = text.replace('"@id/', '"@+id/').replace('android:lStar=', 'app:android_lStar=')
                if "app:android_lStar" in text and "xmlns:app=" not in text:
                    text = re.sub(r"(<\w[\w.]*\s)", r'\1xmlns:app="http://schemas.android.com/apk/res-auto" ', text, 1)
            if sub == "navigation":
                name = fname[:-4]
                os.makedirs(os.path.join(dest, "values"), exist_ok=True)
                with open(os.path.join(dest, "values", "navigation_" + name + ".xml"), "w") as f:
                    f.write('<resources><item type="navigation" name="%s">@xml/%s</item></resources>\n'
                            % (name, name))
            with open(d, "w", encoding="utf-8") as f:
                f.write(text)


def main():
    main_aars = read_list("aar-main.txt")
    test_aars = [a for a in read_list("aar-test.txt") if a not in main_aars]
    res_dirs, packages = [], []
    for aar in main_aars:
        dest = unpack(aar, os.path.join(T, "classes"))
        if os.path.isdir(os.path.join(dest, "res")):
            res_dirs.append(os.path.join(dest, "res"))
        r_txt = os.path.join(dest, "R.txt")
        if os.path.exists(r_txt) and os.path.getsize(r_txt) > 0:
            packages.append(package_of(dest))
    for aar in test_aars:
        unpack(aar, os.path.join(T, "test-classes"))

    linked = os.path.join(T, "res")
    shutil.rmtree(linked, ignore_errors=True)
    macros = {}
    for res in res_dirs:
        macros.update(expand_macros(res))
        FRACTIONS.update(fractions(res))
    sources = [os.path.join(ROOT, "src/main/res")] + res_dirs
    targets = []
    for i, res in enumerate(sources):
        dest = os.path.join(linked, "%02d" % i)
        if os.path.isdir(res):
            rewrite(res, dest, macros)
            targets.append(dest)

    r_dir = os.path.join(T, "generated-sources", "r")
    shutil.rmtree(r_dir, ignore_errors=True)
    os.makedirs(r_dir)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", MANIFEST,
           "-I", FRAMEWORK, "-J", r_dir, "-F", os.path.join(T, "resources.ap_")]
    for d in targets:
        cmd += ["-S", d]
    extra = sorted(set(p for p in packages if p != APP_PACKAGE))
    if extra:
        cmd += ["--extra-packages", ":".join(extra)]
    assets = os.path.join(ROOT, "src/main/assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    subprocess.run(cmd, check=True)
    for r_java in glob.glob(os.path.join(r_dir, "**", "R.java"), recursive=True):
        text = open(r_java, encoding="utf-8").read()
        text = re.sub(r"/\*.*?\*/", "", text, flags=re.S)
        open(r_java, "w", encoding="utf-8").write(text)

    config = os.path.join(T, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n"
                % (MANIFEST, os.path.join(T, "resources.ap_"), APP_PACKAGE))


if __name__ == "__main__":
    main()

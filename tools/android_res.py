#!/usr/bin/env python3
"""Build step run by Maven (antrun, generate-sources): turns the copied AARs into what javac,
kotlinc and Robolectric need.

Usage: android_res.py BUILD_DIR AAR_DIR R_DIR   (run from the project folder)
- unpacks every AAR in AAR_DIR/main (and the test-only ones in AAR_DIR/test) and puts its
  classes.jar and libs/*.jar into BUILD_DIR/classes (test-only: BUILD_DIR/test-classes);
- rewrites the few resource forms Debian's aapt (v1) rejects;
- runs aapt over src/main/res plus every AAR's res, writing the app's R into R_DIR and the
  resource apk into BUILD_DIR/aapt;
- writes an R class for each AAR package from its R.txt, with the ids aapt gave;
- writes BUILD_DIR/test-classes/com/android/tools/test_config.properties for Robolectric.
"""
import os, re, shutil, subprocess, sys, zipfile

APP_PACKAGE = "com.valdano.intent.sdk"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def unpack_jar(jar, dest):
    with zipfile.ZipFile(jar) as z:
        for name in z.namelist():
            if name.endswith("/") or name == "META-INF/MANIFEST.MF":
                continue
            out = os.path.join(dest, name)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            with z.open(name) as src, open(out, "wb") as dst:
                shutil.copyfileobj(src, dst)


def fix_values(res):
    """aapt v1 rejects <id name="x"/> and format= on android: attrs of a declare-styleable."""
    for folder in os.listdir(res):
        if not folder.startswith("values"):
            continue
        for f in os.listdir(os.path.join(res, folder)):
            path = os.path.join(res, folder, f)
            text = open(path, encoding="utf-8").read()
            fixed = re.sub(r"<id\s+name=", '<item type="id" name=', text)
            fixed = re.sub(r'<attr\s+format="[^"]*"\s+name="android:', '<attr name="android:', fixed)
            fixed = re.sub(r'(<attr\s+name="android:[^"]*")\s+format="[^"]*"', r"\1", fixed)
            if fixed != text:
                open(path, "w", encoding="utf-8").write(fixed)


def read_symbols(path):
    """R.txt lines: '<java type> <res type> <name> <value>'."""
    symbols = []
    for line in open(path, encoding="utf-8"):
        parts = line.split(None, 3)
        if len(parts) == 4:
            symbols.append((parts[0], parts[1], parts[2], parts[3].strip()))
    return symbols


def write_r(package, entries, app_values, r_dir):
    by_type = {}
    for jtype, rtype, name, _ in entries:
        value = app_values.get((rtype, name))
        if value is not None:
            by_type.setdefault(rtype, []).append((jtype, name, value))
    lines = ["package %s;" % package, "", "public final class R {"]
    for rtype in sorted(by_type):
        lines.append("  public static final class %s {" % rtype)
        for jtype, name, value in by_type[rtype]:
            lines.append("    public static final %s %s = %s;" % (jtype, name, value))
        lines.append("  }")
    lines.append("}")
    out = os.path.join(r_dir, *package.split("."), "R.java")
    os.makedirs(os.path.dirname(out), exist_ok=True)
    open(out, "w", encoding="utf-8").write("\n".join(lines) + "\n")


def main(build_dir, aar_dir, r_dir):
    base = os.getcwd()
    unpacked = os.path.join(aar_dir, "unpacked")
    main_aars = sorted(os.listdir(os.path.join(aar_dir, "main")))
    # copy-dependencies for test scope copies the runtime AARs again: keep only the test-only ones.
    test_aars = sorted(set(os.listdir(os.path.join(aar_dir, "test"))) - set(main_aars))
    aars = [("main", a, "classes") for a in main_aars] + [("test", a, "test-classes") for a in test_aars]

    res_dirs, libraries = [], []
    for scope, aar, classes in aars:
        dest = os.path.join(unpacked, aar[:-len(".aar")])
        with zipfile.ZipFile(os.path.join(aar_dir, scope, aar)) as z:
            z.extractall(dest)
        jars = [os.path.join(dest, "classes.jar")]
        libs = os.path.join(dest, "libs")
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith(".jar")]
        for jar in jars:
            if os.path.isfile(jar):
                unpack_jar(jar, os.path.join(build_dir, classes))
        res = os.path.join(dest, "res")
        if os.path.isdir(res) and os.listdir(res):
            fix_values(res)
            res_dirs.append(res)
        r_txt = os.path.join(dest, "R.txt")
        if os.path.isfile(r_txt) and os.path.getsize(r_txt) > 0:
            manifest = open(os.path.join(dest, "AndroidManifest.xml"), encoding="utf-8").read()
            libraries.append((re.search(r'package="([^"]+)"', manifest).group(1), r_txt))

    symbols_dir = os.path.join(build_dir, "aapt")
    os.makedirs(symbols_dir, exist_ok=True)
    os.makedirs(r_dir, exist_ok=True)
    apk = os.path.join(symbols_dir, "resources.ap_")
    manifest = os.path.join(base, "src", "main", "AndroidManifest.xml")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest,
           "-S", os.path.join(base, "src", "main", "res")]
    for res in res_dirs:
        cmd += ["-S", res]
    cmd += ["-I", FRAMEWORK, "-J", r_dir, "--output-text-symbols", symbols_dir, "-F", apk]
    run = subprocess.run(cmd, capture_output=True, text=True)
    if run.returncode != 0:
        sys.stderr.write("aapt failed (exit %d):\n%s%s" % (run.returncode, run.stdout, run.stderr))
        return 1

    app_values = {(rtype, name): value for _, rtype, name, value in read_symbols(os.path.join(symbols_dir, "R.txt"))}
    written = {APP_PACKAGE}
    for package, r_txt in libraries:
        if package not in written:
            written.add(package)
            write_r(package, read_symbols(r_txt), app_values, r_dir)

    config = os.path.join(build_dir, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w", encoding="utf-8") as f:
        f.write("android_resource_apk=%s\n" % os.path.abspath(apk))
        f.write("android_merged_manifest=%s\n" % manifest)
        f.write("android_custom_package=%s\n" % APP_PACKAGE)
    print("aapt: %d resource folders, R for %d packages" % (len(res_dirs) + 1, len(written)))
    return 0


if __name__ == "__main__":
    sys.exit(main(*[os.path.abspath(a) for a in sys.argv[1:4]]))

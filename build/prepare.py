#!/usr/bin/env python3
"""Build step run by Maven at generate-sources (no Android SDK or Gradle here).

1. Unpacks every AAR in target/aars: its classes (and libs/*.jar) go into target/classes (those of test-only
   AARs into target/test-classes), its res into target/aar/<name>/res, mended where aapt v1 can't read aapt2 syntax. AARs still written against
   android.support.* are jetified on the way (class names mapped with jetifier's own table).
2. Runs Debian's aapt v1 on src/main/res merged with the AARs' res: the app's R, target/aapt/R.txt and the
   resource APK that Robolectric loads (target/resources.ap_).
3. Writes one R class per library package with that AAR's symbols and the ids aapt gave them.
4. Relocates the kotlin-android-extensions compiler plugin to the plain kotlin-compiler's packages and
   makes its "no longer supported" report a warning.
5. Copies src/main/java less the files left out of the build into target/src-main.
usage: prepare.py <basedir> <builddir> <app package> <framework-res.apk> <left-out files, one per line>
"""
import io, json, os, re, shutil, struct, subprocess, sys, zipfile

base, target, app_pkg, framework = sys.argv[1:5]
left_out = [l.strip() for l in (sys.argv[5] if len(sys.argv) > 5 else "").splitlines() if l.strip()]
classes_dir = os.path.join(target, "classes")
aar_root = os.path.join(target, "aar")
gen_r = os.path.join(target, "generated-sources", "r")
tools = os.path.join(target, "build-tools")


# ---- class files: rewrite CONSTANT_Utf8 entries -------------------------------------------------
def rewrite_class(data, fix):
    """Returns the class bytes with fix(str) applied to each CONSTANT_Utf8 of the constant pool."""
    count = struct.unpack(">H", data[8:10])[0]
    out, i, idx = [data[:10]], 10, 1
    sizes = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}
    while idx < count:
        tag = data[i]
        if tag == 1:
            n = struct.unpack(">H", data[i + 1:i + 3])[0]
            raw = data[i + 3:i + 3 + n]
            try:
                s = raw.decode("utf-8")
                new = fix(s).encode("utf-8") if "\0" not in s else raw
            except UnicodeDecodeError:  # modified UTF-8 (surrogates): left as it is
                new = raw
            out.append(bytes([1]) + struct.pack(">H", len(new)) + new)
            i += 3 + n
        else:
            out.append(data[i:i + 1 + sizes[tag]])
            i += 1 + sizes[tag]
        idx += 2 if tag in (5, 6) else 1
    out.append(data[i:])
    return b"".join(out)


def rewrite_jar(data, fix_for):
    """fix_for(entry name) -> a Utf8 fix function or None. Returns the new jar bytes."""
    src, buf = zipfile.ZipFile(io.BytesIO(data)), io.BytesIO()
    with zipfile.ZipFile(buf, "w", zipfile.ZIP_DEFLATED) as dst:
        for e in src.infolist():
            content = src.read(e.filename)
            fix = fix_for(e.filename) if e.filename.endswith(".class") else None
            dst.writestr(e.filename, rewrite_class(content, fix) if fix else content)
    return buf.getvalue()


def jetifier_types():
    with zipfile.ZipFile(os.path.join(tools, "jetifier-core.jar")) as z:
        text = z.read("default.generated.config").decode("utf-8")
    text = "\n".join(l for l in text.splitlines() if not l.lstrip().startswith("#"))
    return json.loads(text)["map"]["types"]


JETIFIER = None


def jetify(s):
    def repl(m):
        name = m.group(0)
        outer, _, inner = name.partition("$")
        new = JETIFIER.get(outer)
        return name if new is None else new + ("$" + inner if inner else "")
    return re.sub(r"android/support/[A-Za-z0-9_/$]+", repl, s)


# ---- 1. AARs ------------------------------------------------------------------------------------
def extract_jar(data, into=classes_dir):
    with zipfile.ZipFile(io.BytesIO(data)) as z:
        for e in z.infolist():
            if e.is_dir() or e.filename.upper().startswith("META-INF/") and e.filename.upper().endswith((".SF", ".RSA", ".DSA")):
                continue
            path = os.path.join(into, e.filename)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            with open(path, "wb") as f:
                f.write(z.read(e.filename))


def mend_values(text):
    # aapt2's <id name="x"/> in values is <item type="id" name="x"/> for aapt v1
    text = re.sub(r"<id\s+name=\"([^\"]+)\"\s*/>", r'<item type="id" name="\1"/>', text)
    text = re.sub(r"<id\s+name=\"([^\"]+)\"\s*>\s*</id>", r'<item type="id" name="\1"/>', text)

    def styleable(m):
        body, seen, lines = re.sub(r"<!--.*?-->", "", m.group(2), flags=re.S), set(), []
        for attr in re.finditer(r"<attr\b[^>]*?(/>|>.*?</attr>)", body, re.S):
            a = attr.group(0)
            name = re.search(r'name="([^"]+)"', a).group(1)
            if name in seen:
                continue  # the same attr twice in one styleable
            seen.add(name)
            if name.startswith("android:"):
                a = re.sub(r'\s+format="[^"]*"', "", a)  # no format on android: attrs
            lines.append(a)
        return m.group(1) + "\n".join(lines) + m.group(3)
    return re.sub(r"(<declare-styleable\b[^>]*(?<!/)>)(.*?)(</declare-styleable>)", styleable, text, flags=re.S)


aars = []
aar_dir = os.path.join(target, "aars")
for name in sorted(os.listdir(aar_dir)) if os.path.isdir(aar_dir) else []:
    if not name.endswith(".aar"):
        continue
    stem = name[:-4]
    with zipfile.ZipFile(os.path.join(aar_dir, name)) as z:
        names = z.namelist()
        for jar in [n for n in names if n == "classes.jar" or n.startswith("libs/") and n.endswith(".jar")]:
            data = z.read(jar)
            with zipfile.ZipFile(io.BytesIO(data)) as j:
                support = any(b"android/support/" in j.read(c) for c in j.namelist() if c.endswith(".class"))
            if support:
                JETIFIER = JETIFIER or jetifier_types()
                data = rewrite_jar(data, lambda entry: jetify)
            extract_jar(data)
        out = os.path.join(aar_root, stem)
        shutil.rmtree(out, ignore_errors=True)
        res_entries = [n for n in names if n.startswith("res/") and not n.endswith("/")]
        for n in res_entries:
            content = z.read(n)
            if n.endswith(".xml"):
                text = content.decode("utf-8")
                if n.startswith("res/values"):
                    text = mend_values(text)
                else:
                    text = text.replace('"@id/', '"@+id/')  # @id/x before its @+id/x
                if JETIFIER and "android.support." in text:
                    text = re.sub(r"android\.support\.[A-Za-z0-9_.]+",
                                  lambda m: jetify(m.group(0).replace(".", "/")).replace("/", "."), text)
                content = text.encode("utf-8")
            path = os.path.join(out, n)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            with open(path, "wb") as f:
                f.write(content)
        manifest = z.read("AndroidManifest.xml").decode("utf-8") if "AndroidManifest.xml" in names else ""
        pkg = re.search(r'package="([^"]+)"', manifest)
        symbols = z.read("R.txt").decode("utf-8") if "R.txt" in names else ""
    aars.append((stem, pkg.group(1) if pkg else None, res_entries and os.path.join(out, "res"), symbols))

# test-only AARs (androidx.test's monitor for Robolectric): classes only, into target/test-classes
test_aars = os.path.join(target, "aars-test")
for name in sorted(os.listdir(test_aars)) if os.path.isdir(test_aars) else []:
    if name.endswith(".aar") and not os.path.exists(os.path.join(aar_dir, name)):
        with zipfile.ZipFile(os.path.join(test_aars, name)) as z:
            extract_jar(z.read("classes.jar"), os.path.join(target, "test-classes"))

# ---- 2. aapt ------------------------------------------------------------------------------------
os.makedirs(gen_r, exist_ok=True)
os.makedirs(os.path.join(target, "aapt"), exist_ok=True)
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", os.path.join(base, "src/main/AndroidManifest.xml"),
       "-I", framework, "-J", gen_r, "--output-text-symbols", os.path.join(target, "aapt"),
       "-F", os.path.join(target, "resources.ap_")]
app_res = os.path.join(base, "src/main/res")
# stand-ins that bring resources keep them in stubs/<their package path>/res
stub_res = sorted(os.path.join(root, "res") for root, dirs, _ in os.walk(os.path.join(base, "stubs")) if "res" in dirs)
for res in [app_res] + stub_res + [r for _, _, r, _ in aars if r]:
    if os.path.isdir(res):
        cmd += ["-S", res]
subprocess.run(cmd, check=True)

# ---- 3. library R classes -----------------------------------------------------------------------
merged = {}
with open(os.path.join(target, "aapt", "R.txt")) as f:
    for line in f:
        parts = line.split(None, 3)
        if len(parts) == 4:
            merged[(parts[1], parts[2])] = (parts[0], parts[3].strip())


def res_symbols(res):
    """R.txt-like lines naming the resources that one res folder defines."""
    lines = []
    for folder in os.listdir(res):
        rtype = folder.split("-")[0]
        for name in os.listdir(os.path.join(res, folder)):
            with open(os.path.join(res, folder, name), encoding="utf-8") as f:
                text = f.read()
            lines += ["int id %s" % i for i in re.findall(r"@\+id/(\w+)", text)]
            if rtype != "values":
                lines.append("int %s %s" % (rtype, name.split(".")[0]))
                continue
            for tag, attrs in re.findall(r"<(item|string|color|dimen|style|bool|integer|string-array|integer-array|array|attr|declare-styleable)\b([^>]*)>", text):
                name_m, type_m = re.search(r'name="([^"]+)"', attrs), re.search(r'type="([^"]+)"', attrs)
                kind = type_m.group(1) if tag == "item" and type_m else {"string-array": "array", "integer-array": "array",
                                                                         "declare-styleable": "styleable"}.get(tag, tag)
                if name_m:
                    lines.append("int %s %s" % (kind, name_m.group(1).replace(".", "_")))
    return "\n".join(lines)


stub_root = os.path.join(base, "stubs")
aars += [(None, os.path.relpath(os.path.dirname(r), stub_root).replace(os.sep, "."), r, res_symbols(r)) for r in stub_res]
done = {app_pkg}
for stem, pkg, _, symbols in aars:
    if not pkg or pkg in done or not symbols:
        continue
    done.add(pkg)
    types = {}
    for line in symbols.splitlines():
        parts = line.split(None, 3)
        if len(parts) >= 3 and (parts[1], parts[2]) in merged:
            types.setdefault(parts[1], {})[parts[2]] = merged[(parts[1], parts[2])]
        if stem is None and len(parts) >= 3 and parts[1] == "styleable":  # a stand-in's styleable brings its indexes
            types.setdefault("styleable", {}).update({k[1]: v for k, v in merged.items()
                                                      if k[0] == "styleable" and k[1].startswith(parts[2] + "_")})
    body = []
    for rtype in sorted(types):
        body.append("    public static final class %s {" % rtype)
        for name, (jtype, value) in types[rtype].items():
            if jtype == "int[]":
                value = "{ %s }" % value.strip("{} ")
            body.append("        public static final %s %s = %s;" % (jtype, name, value))
        body.append("    }")
    path = os.path.join(gen_r, *pkg.split("."), "R.java")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "w") as f:
        f.write("package %s;\n\npublic final class R {\n%s\n}\n" % (pkg, "\n".join(body)))

# ---- 4. kotlin-android-extensions for the plain compiler ----------------------------------------
def relocate(s):
    s = s.replace("org/jetbrains/kotlin/com/intellij/", "com/intellij/")
    return s.replace("org.jetbrains.kotlin.com.intellij.", "com.intellij.")


def relocate_for(entry):
    if entry.endswith("AndroidComponentRegistrar$Companion.class"):
        return lambda s: "WARNING" if s == "ERROR" else relocate(s)
    return relocate


with open(os.path.join(tools, "kotlin-android-extensions.jar"), "rb") as f:
    plugin = rewrite_jar(f.read(), relocate_for)
with open(os.path.join(tools, "kotlin-android-extensions-relocated.jar"), "wb") as f:
    f.write(plugin)

# ---- 5. the sources in the build ----------------------------------------------------------------
src = os.path.join(base, "src/main/java")
dst = os.path.join(target, "src-main")
shutil.rmtree(dst, ignore_errors=True)
prefix = os.path.join(src, *app_pkg.split("."))
for root, _, files in os.walk(src):
    for name in files:
        path = os.path.join(root, name)
        rel = os.path.relpath(path, prefix).replace(os.sep, "/")
        if any(rel == x or x.endswith("/") and rel.startswith(x) for x in left_out):
            continue
        out = os.path.join(dst, os.path.relpath(path, src))
        os.makedirs(os.path.dirname(out), exist_ok=True)
        shutil.copy2(path, out)

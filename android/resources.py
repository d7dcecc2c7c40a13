#!/usr/bin/env python3
"""The resource step of the build, run by Maven in this module after the AARs are copied to target/aar.

Debian's aapt is older than these AARs: their res/ is copied to target/res with the few changes it needs (the app's
own res/ is read as it is). One aapt run over src/main/res and every AAR's res/ then makes R.java for the app and
for each library package (non-constant ids) and target/resources.ap_, the resource APK that Robolectric reads.
With the argument "classes" it unpacks the AARs' classes.jar into target/classes, so that this module carries the
libraries' code."""
import glob, os, re, shutil, subprocess, sys, zipfile

HERE = os.path.dirname(os.path.abspath(__file__))
TARGET = os.path.join(HERE, 'target')
AARS = os.path.join(TARGET, 'aar')
APP = os.path.join(os.path.dirname(HERE), 'src', 'main')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
NOT_USED = {'constraintlayout'}            # its res is not needed and aapt can't read it
TEST_ONLY = {'monitor', 'work-testing'}   # for the tests only
TIME_PICKER = re.compile(r'material_(clock|radial|textinput_timepicker|time)')


def read(path):
    with open(path, encoding='utf-8') as f:
        return f.read()


def write(path, text):
    with open(path, 'w', encoding='utf-8') as f:
        f.write(text)


def copy_res(name):
    """Copies one AAR's res/ to target/res/NAME with the changes aapt needs; returns the copy."""
    out = os.path.join(TARGET, 'res', name)
    if os.path.isdir(out):
        return out
    shutil.copytree(os.path.join(AARS, name, 'res'), out + '.tmp')
    for folder in glob.glob(os.path.join(out + '.tmp', '*')):
        if re.search(r'-v3[134]\b', os.path.basename(folder)):
            shutil.rmtree(folder)
    for path in glob.glob(os.path.join(out + '.tmp', 'layout*', '*.xml')):
        if TIME_PICKER.match(os.path.basename(path)):
            os.remove(path)
        else:
            write(path, read(path).replace('"@id/', '"@+id/'))
    for path in glob.glob(os.path.join(out + '.tmp', 'values*', '*.xml')):
        text = read(path)
        text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                      r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
        text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        text = re.sub(r'\s*<attr name="android:lStar"\s*/>', '', text)
        text = re.sub(r'>\s+(@[^<\s]+)\s+<', r'>\1<', text)
        write(path, text)
    os.rename(out + '.tmp', out)
    return out


def expand_macros(folders):
    """Puts each <macro>'s value in place of every @macro/NAME and drops the declarations."""
    macro = re.compile(r'\s*<macro name="([^"]+)">([^<]*)</macro>')
    values, files = {}, []
    for folder in folders:
        files += glob.glob(os.path.join(folder, '*', '*.xml'))
    for path in files:
        values.update(macro.findall(read(path)))
    for path in files:
        text = read(path)
        new = re.sub(r'@macro/([\w.]+)', lambda m: values[m.group(1)], macro.sub('', text))
        if new != text:
            write(path, new)


def package_of(manifest):
    return re.search(r'package="([^"]+)"', read(manifest)).group(1)


def main():
    names = []
    for aar in sorted(glob.glob(os.path.join(AARS, '*.aar'))):
        names.append(os.path.basename(aar)[:-4])
        if not os.path.exists(os.path.join(aar[:-4], 'AndroidManifest.xml')):
            with zipfile.ZipFile(aar) as z:
                z.extractall(aar[:-4])
    with_res = [n for n in names if n not in NOT_USED and n not in TEST_ONLY and os.path.isdir(os.path.join(AARS, n, 'res'))]
    folders = [copy_res(n) for n in with_res]
    expand_macros(folders)
    gen = os.path.join(TARGET, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    packages = sorted({package_of(os.path.join(AARS, n, 'AndroidManifest.xml')) for n in with_res})
    command = ['aapt', 'package', '-f', '-m', '--non-constant-id', '--auto-add-overlay',
               '--extra-packages', ':'.join(packages), '-M', os.path.join(APP, 'AndroidManifest.xml'),
               '-S', os.path.join(APP, 'res')]
    for folder in folders:
        command += ['-S', folder]
    command += ['-I', FRAMEWORK, '-J', gen, '-F', os.path.join(TARGET, 'resources.ap_')]
    subprocess.run(command, check=True)
    for path in glob.glob(os.path.join(gen, '**', 'R.java'), recursive=True):
        text = read(path)
        write(path, re.sub(r'(\n(\s*)public static int ColorStateListItem_lStar = (\w+);)',
                           r'\1\n\2public static int ColorStateListItem_android_lStar = \3;', text))


def unpack_classes():
    """Unpacks the AARs' classes.jar into target/classes, after the compiler (which may clear that folder) ran."""
    for n in sorted(os.listdir(AARS)):
        into = os.path.join(TARGET, 'test-classes' if n in TEST_ONLY else 'classes')
        for jar in glob.glob(os.path.join(AARS, n, 'classes.jar')) + glob.glob(os.path.join(AARS, n, 'libs', '*.jar')):
            with zipfile.ZipFile(jar) as z:
                z.extractall(into, [c for c in z.namelist()
                                    if c.endswith('.class') and not os.path.exists(os.path.join(into, c))])

if __name__ == '__main__':
    unpack_classes() if sys.argv[1:] == ['classes'] else main()

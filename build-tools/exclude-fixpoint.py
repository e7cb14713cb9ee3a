#!/usr/bin/env python3
"""Find the largest set of src/main/java files that compiles (closure-wise) and write the
others into pom.xml's exclude list. Run from the project root after `mvn compile` has run once
(it needs target/aars and the Kotlin classes, or KT_CLASSES). Usage: python3 build-tools/exclude-fixpoint.py [--write | --errors PATH_PREFIX]
It unpacks the AAR classes into /tmp/libclasses when that folder is missing."""
import os, re, subprocess, sys, glob, shutil, tempfile
root = os.getcwd()
cp_file = '/tmp/cp.txt'
if not os.path.exists(cp_file):
    subprocess.run(['mvn','-B','-o','-q','dependency:build-classpath','-Dmdep.outputFile='+cp_file,'-Dmdep.includeScope=compile'],check=True)
if not os.path.isdir('/tmp/libclasses'):
    os.makedirs('/tmp/libclasses')
    for j in glob.glob('target/aars/*/classes.jar') + glob.glob('target/aars/*/libs/*.jar'):
        subprocess.run(['unzip', '-qo', j, '-d', '/tmp/libclasses', '-x', 'META-INF/*'])
# Kotlin output: KT_CLASSES, or the Kotlin classes of the last Maven compile
kt = os.environ.get('KT_CLASSES')
if not kt:
    kt = tempfile.mkdtemp()
    for kf in glob.glob('src/main/java/**/*.kt', recursive=True):
        pkgdir = os.path.dirname(os.path.relpath(kf, 'src/main/java'))
        for c in glob.glob(os.path.join('target/classes', pkgdir) + '/*.class'):
            base = os.path.basename(c).split('$')[0][:-len('.class')] if '$' not in os.path.basename(c) else os.path.basename(c).split('$')[0]
            if os.path.exists(os.path.join(os.path.dirname(kf), base + '.kt')):
                os.makedirs(os.path.join(kt, pkgdir), exist_ok=True)
                shutil.copy(c, os.path.join(kt, pkgdir))
# R classes: generated here by aapt from src/main/res (same inputs as the pom), into a private folder
rdir = tempfile.mkdtemp()
pom = open('pom.xml').read()
extra = re.search(r'<aapt.app.extra.packages>(.*?)</aapt.app.extra.packages>', pom).group(1) + open('target/aar-packages.txt').read().strip()
sargs = []
for d in sorted(glob.glob('target/aars/*/res')):
    sargs += ['-S', d]
subprocess.run(['aapt', 'package', '-m', '--auto-add-overlay', '--no-version-vectors', '-M', 'src/main/AndroidManifest.xml',
                '-I', '/usr/share/android-framework-res/framework-res.apk', '-S', 'src/main/res'] + sargs +
               ['--extra-packages', extra, '-J', rdir], check=True)
cp = '/tmp/libclasses:' + kt + ':' + open(cp_file).read().strip()
fixed = sorted(glob.glob('stubs/**/*.java', recursive=True)) + sorted(glob.glob(rdir + '/**/*.java', recursive=True))
cand = set(glob.glob('src/main/java/**/*.java', recursive=True))
out = tempfile.mkdtemp()
err_re = re.compile(r'^(\S+\.java):\d+: error:')
it = 0
while True:
    it += 1
    args = os.path.join(out, 'args')
    with open(args, 'w') as f:
        f.write('\n'.join(fixed + sorted(cand)))
    r = subprocess.run(['javac','-proc:none','-nowarn','-encoding','UTF-8','-Xmaxerrs','1000000','-XDshould-stop.ifError=FLOW',
                        '-d', out + '/c', '-cp', cp, '@' + args], capture_output=True, text=True)
    bad = set()
    for line in r.stderr.splitlines():
        m = err_re.match(line)
        if m:
            p = os.path.relpath(m.group(1), root) if os.path.isabs(m.group(1)) else m.group(1)
            bad.add(p)
    if '--errors' in sys.argv:  # one pass over everything: print the errors of files under the given prefix
        pre = sys.argv[sys.argv.index('--errors') + 1] if len(sys.argv) > sys.argv.index('--errors') + 1 else ''
        keep = False
        for line in r.stderr.splitlines():
            m = err_re.match(line)
            if m:
                keep = os.path.relpath(m.group(1), root).startswith(pre)
            if keep:
                print(line)
        sys.exit(0)
    stub_bad = [b for b in bad if not b.startswith('src/main/java/')]
    if stub_bad:
        print('ERRORS outside src/main/java (stubs/R must compile):', file=sys.stderr)
        print('\n'.join(l for l in r.stderr.splitlines() if any(l.startswith(s) for s in stub_bad))[:20000], file=sys.stderr)
        sys.exit(1)
    print(f'iteration {it}: {len(cand)} candidates, {len(bad)} with errors', file=sys.stderr)
    if r.returncode == 0 and not bad:
        break
    if not bad:
        print(r.stderr[-3000:], file=sys.stderr); sys.exit(1)
    cand -= bad
allj = set(glob.glob('src/main/java/**/*.java', recursive=True))
excluded = sorted(p[len('src/main/java/'):] for p in allj - cand)
print(f'compiles: {len(cand)}, excluded: {len(excluded)}', file=sys.stderr)
if '--write' in sys.argv:
    pom = open('pom.xml').read()
    body = ''.join(f'                <exclude>{e}</exclude>\n' for e in excluded)
    pom = re.sub(r'(<!-- EXCLUDES-BEGIN -->\n).*?(\s*<!-- EXCLUDES-END -->)', lambda m: m.group(1) + body.rstrip('\n') + m.group(2), pom, flags=re.S)
    open('pom.xml', 'w').write(pom)
else:
    print('\n'.join(excluded))

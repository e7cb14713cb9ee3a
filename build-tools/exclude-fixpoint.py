#!/usr/bin/env python3
"""Find the largest set of src/main/java files that compiles (closure-wise) and write the
others into pom.xml's exclude list. Run from the project root after `mvn -o -q generate-sources`
(and after a compile so the Kotlin classes exist). Usage: python3 build-tools/exclude-fixpoint.py [--write]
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
kt = '/tmp/ktclasses'
shutil.rmtree(kt, ignore_errors=True)
os.makedirs(kt)
# Kotlin output (the .kt files compile first in the real build)
for kf in glob.glob('src/main/java/**/*.kt', recursive=True):
    pkgdir = os.path.dirname(os.path.relpath(kf, 'src/main/java'))
    src = os.path.join('target/classes', pkgdir)
    for c in glob.glob(src + '/*.class'):
        base = os.path.basename(c).split('$')[0].replace('.class','')
        if os.path.exists(os.path.join(os.path.dirname(kf), base + '.kt')) or os.path.exists(os.path.join(os.path.dirname(kf), base.replace('Kt','') + '.kt')):
            os.makedirs(os.path.join(kt, pkgdir), exist_ok=True)
            shutil.copy(c, os.path.join(kt, pkgdir))
cp = '/tmp/libclasses:' + kt + ':' + open(cp_file).read().strip()
fixed = sorted(glob.glob('stubs/**/*.java', recursive=True)) + sorted(glob.glob('target/generated-sources/r/**/*.java', recursive=True))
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

#!/usr/bin/env python3
"""Finds the main source files that compile together and writes the others into pom.xml's compiler
excludes (between EXCLUDES-BEGIN and EXCLUDES-END). Run from the project root after
`mvn -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt`."""
import glob, os, re, subprocess, sys, tempfile

cp = open('target/cp.txt').read().strip()
allsrc = sorted(glob.glob('src/main/java/**/*.java', recursive=True))
stubs = sorted(glob.glob('stubs/**/*.java', recursive=True))
excluded = set()
while True:
    inc = [f for f in allsrc if f not in excluded] + stubs
    lst = tempfile.mktemp()
    open(lst, 'w').write('\n'.join(inc))
    # no source path: a file that uses an excluded class fails instead of pulling it in
    r = subprocess.run(['javac', '-nowarn', '-encoding', 'UTF-8', '-Xmaxerrs', '1000000', '-proc:none', '-implicit:none',
                        '-sourcepath', '', '-d', tempfile.mkdtemp(), '-cp', cp, '@' + lst], capture_output=True, text=True)
    bad = {os.path.relpath(m.group(1)) for m in re.finditer(r'^(\S[^\n]*?\.java):\d+: error:', r.stdout + r.stderr, re.M)}
    print(f'{len(inc)} files, {len(bad)} with errors', file=sys.stderr)
    if not bad - set(stubs):
        break
    excluded |= bad - set(stubs)
lines = ''.join(f'            <exclude>{f[len("src/main/java/"):]}</exclude>\n' for f in sorted(excluded))
pom = open('pom.xml').read()
pom = re.sub(r'(<!-- EXCLUDES-BEGIN[^\n]*\n)(.*?)(\s*<!-- EXCLUDES-END -->)',
             lambda m: m.group(1) + lines.rstrip('\n') + m.group(3), pom, flags=re.S)
open('pom.xml', 'w').write(pom)
print(f'{len(allsrc) - len(excluded)} of {len(allsrc)} files in the build')

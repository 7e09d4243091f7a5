#!/usr/bin/env python3
"""Rewrites the <excludes> of pom.xml from a list of first-commit source files (paths under src/main/java),
folding a directory into one dir/** pattern when no compiled source (src/main/java, stubs, generated R) lies under it.
usage: tools/excludes.py < list-of-excluded-files;  tools/excludes.py --list  prints the files the pom excludes now;
       tools/excludes.py --refresh  rewrites the patterns for the files excluded now, so that files added since stay in"""
import fnmatch, os, re, subprocess, sys
root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
def excluded_now():
    pats = re.findall(r'<exclude>(.*?)</exclude>', open(os.path.join(root, 'pom.xml')).read())
    src = os.path.join(root, 'src/main/java')
    for dp, _, fs in os.walk(src):
        for f in fs:
            rel = os.path.relpath(os.path.join(dp, f), src)
            if f.endswith('.java') and any(fnmatch.fnmatch(rel, p.replace('**', '*')) for p in pats):
                yield rel
if sys.argv[1:] == ['--list']:
    print('\n'.join(sorted(excluded_now())))
    sys.exit()
if sys.argv[1:] == ['--refresh']:
    excl = set(excluded_now())
else:
    excl = {l.strip() for l in sys.stdin if l.strip()}
kept = set()
for base in ('src/main/java', 'stubs', 'target/generated-sources/aapt'):
    for dp, _, fs in os.walk(os.path.join(root, base)):
        for f in fs:
            if f.endswith('.java'):
                rel = os.path.relpath(os.path.join(dp, f), os.path.join(root, base))
                if not (base == 'src/main/java' and rel in excl): kept.add(rel)
def dirs(p):
    parts = p.split('/')[:-1]
    return ['/'.join(parts[:i]) for i in range(1, len(parts) + 1)]
blocked = {d for k in kept for d in dirs(k)}
pats = set()
for f in excl:
    ds = [d for d in dirs(f) if d not in blocked]
    pats.add(ds[0] + '/**' if ds else f)
pom = open(os.path.join(root, 'pom.xml')).read()
body = ''.join('            <exclude>%s</exclude>\n' % p for p in sorted(pats))
pom = re.sub(r'(<excludes>\n)(.*?)(\s*</excludes>)', lambda m: m.group(1) + body.rstrip('\n') + m.group(3), pom, flags=re.S)
open(os.path.join(root, 'pom.xml'), 'w').write(pom)
print('%d files -> %d patterns' % (len(excl), len(pats)))

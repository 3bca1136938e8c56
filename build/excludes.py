#!/usr/bin/env python3
"""Rewrites the compiler excludes in build/app/pom.xml: every first-commit .java file not listed as in the build.
Usage: python3 build/excludes.py  (reads build/included.txt: path prefixes under src/main/java that are in)."""
import os, re, subprocess
root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
inc = [l.strip() for l in open(os.path.join(root, "build/included.txt")) if l.strip() and not l.startswith("#")]
first = subprocess.run(["git", "-C", root, "rev-list", "--max-parents=0", "HEAD"], capture_output=True, text=True).stdout.split()[-1]
files = sorted(p for p in subprocess.run(["git", "-C", root, "ls-tree", "-r", "--name-only", first, "src/main/java"],
                                         capture_output=True, text=True).stdout.split("\n") if p.endswith(".java"))
out = []
for p in files:
    rel = p[len("src/main/java/"):]
    if not any(rel.startswith(i) for i in inc):
        out.append(f"            <exclude>{rel}</exclude>")
pom = os.path.join(root, "build/app/pom.xml")
text = open(pom).read()
text = re.sub(r"(<!-- first-commit files not in the build yet \(see README\) -->\n\s*<excludes>\n).*?(\s*</excludes>)",
              lambda m: m.group(1) + "\n".join(out) + m.group(2), text, flags=re.S)
open(pom, "w").write(text)
print(len(out), "excluded")

#!/usr/bin/env python3
"""Finds the first commit's files that do not compile yet and writes them into the pom's exclusion list.

Run after `mvn -q compile` has made R and unpacked the AARs (a failing compile is fine). It compiles every
source with javac, puts each file that has an error on the list, and compiles the rest again until no error
is left. A new file (not of the first commit) that fails waits on the list too, when it can only compile with the
app's core; each is printed with its first error, to tell that from a fault of its own. A stub that fails stops it.
"""
import os, re, subprocess, sys

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(BASE, "target")
FOR_GOOD = {"src/main/java/com/rentavan/charts/y.java", "src/main/java/com/rentavan/charts/z.java"}

def sh(*a, **k):
    return subprocess.run(a, cwd=BASE, capture_output=True, text=True, **k)

def first_commit_files():
    root = sh("git", "rev-list", "--max-parents=0", "HEAD").stdout.split()[-1]
    return set(sh("git", "ls-tree", "-r", "--name-only", root).stdout.split())

def classpath():
    cp = os.path.join(T, "cp.txt")
    if not os.path.exists(cp):
        sh("mvn", "-q", "-B", "dependency:build-classpath", "-Dmdep.outputFile=" + cp, "-Dmdep.includeScope=compile")
    jars = [j for j in open(cp).read().strip().split(":") if not j.endswith(".aar")]
    aar = os.path.join(T, "check", "aar.jar")
    os.makedirs(os.path.dirname(aar), exist_ok=True)
    if not os.path.exists(aar) or os.path.getmtime(aar) < os.path.getmtime(os.path.join(T, "aar-classes.list")):
        subprocess.run(["jar", "cf", aar, "@" + os.path.join(T, "aar-classes.list")], cwd=os.path.join(T, "classes"), check=True)
    return ":".join(jars + [aar])

def sources():
    out = []
    for root in ("src/main/java", "stubs/java", "target/generated-sources/r"):
        for d, _, fs in os.walk(os.path.join(BASE, root)):
            out += [os.path.relpath(os.path.join(d, f), BASE) for f in fs if f.endswith(".java")]
    return [s for s in sorted(out) if s not in FOR_GOOD]

def main():
    first = first_commit_files()
    cp, srcs, excluded = classpath(), sources(), set()
    outdir = os.path.join(T, "check", "out")
    while True:
        todo = [s for s in srcs if s not in excluded]
        with open(os.path.join(T, "check", "files.txt"), "w") as f:
            f.write("\n".join(todo))
        r = sh("javac", "-nowarn", "-proc:none", "-implicit:none", "-encoding", "UTF-8", "--release", "17",
               "-Xmaxerrs", "100000", "-d", outdir, "-cp", cp, "@" + os.path.join(T, "check", "files.txt"))
        bad = {os.path.relpath(m, BASE) for m in re.findall(r"^(/\S+\.java):\d+: error", r.stdout + r.stderr, re.M)}
        bad |= {m for m in re.findall(r"^(\S+\.java):\d+: error", r.stdout + r.stderr, re.M) if not m.startswith("/")}
        if not bad:
            if r.returncode != 0:
                sys.exit(r.stdout + r.stderr)
            break
        stubs = sorted(b for b in bad if b.startswith("stubs/"))
        if stubs:
            print("\n".join(l for l in (r.stdout + r.stderr).splitlines() if any(n in l for n in stubs))[:20000])
            sys.exit("stand-ins fail: " + " ".join(stubs))
        for b in sorted(bad - first):
            print("new file waits:", next(l for l in (r.stdout + r.stderr).splitlines() if l.startswith(b) or l.startswith(os.path.join(BASE, b))))
        excluded |= bad
    lines = "".join(f"            <exclude>{e[len('src/main/java/'):]}</exclude>\n" for e in sorted(excluded) if e.startswith("src/main/java/"))
    pom = open(os.path.join(BASE, "pom.xml")).read()
    pom = re.sub(r"(            <!-- EXCLUDES -->\n).*?(          </excludes>)", lambda m: m.group(1) + lines + m.group(2), pom, flags=re.S)
    open(os.path.join(BASE, "pom.xml"), "w").write(pom)
    print(f"{len(excluded)} files excluded, {len(srcs) - len(excluded)} compile")

main()

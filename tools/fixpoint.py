#!/usr/bin/env python3
"""Developer helper: brings build-excludes.txt to the fixpoint where the rest of src/main/java compiles.
  tools/fixpoint.py            start from the current list
  tools/fixpoint.py FILE...    first take these files (paths under src/main/java) off the list
  tools/fixpoint.py --all      start from an empty list
Each round runs `mvn compile`, puts every source file that the Kotlin compiler or javac reports an error in on
the list, and stops when the build compiles. An error in stubs/ or generated code stops it: mend that by hand."""
import re, subprocess, sys

LIST = 'build-excludes.txt'
STAGED = 'target/staged/java/'
ERR = re.compile(r'(?:\[java\] |\[javac\] )?(\S+?\.(?:kt|java)):\d+(?::\d+)?: error:')

def main(argv):
    cur = set() if '--all' in argv else {l.strip() for l in open(LIST) if l.strip()}
    cur -= {a.removeprefix('src/main/java/') for a in argv if a != '--all'}
    for rnd in range(1, 60):
        open(LIST, 'w').write(''.join(f + '\n' for f in sorted(cur)))
        p = subprocess.run(['mvn', '-B', '-o', 'compile'], capture_output=True, text=True)
        if p.returncode == 0:
            print(f'compiles; {len(cur)} files on the list'); return 0
        bad, other = set(), set()
        for line in p.stdout.splitlines():
            m = ERR.search(line)
            if not m:
                continue
            path = m.group(1)
            if STAGED in path:
                bad.add(path.split(STAGED, 1)[1])
            else:
                other.add(path)
        if other or not bad:
            print('\n'.join(l for l in p.stdout.splitlines() if 'error' in l.lower())[:20000])
            print('stopped: errors outside src/main/java:', sorted(other)); return 1
        cur |= bad
        print(f'round {rnd}: +{len(bad)} -> {len(cur)}', flush=True)
    return 1

sys.exit(main(sys.argv[1:]))

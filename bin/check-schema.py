#!/usr/bin/env python3
"""Checks the table and column names that the SQL in src/main/java uses against db_scripts/mariadb/create_96.sql.

What it checks:
  - tables: every name table_* in a Java string that reads as SQL (string literals joined by '+', a variable
    between them stands as @V@); a name glued to a variable ("table_" + x) can't be resolved and is only counted;
  - columns, only where the SQL makes them certain: INSERT INTO t (a, b, ...), UPDATE t SET a = ..., qualified
    t.col or alias.col (alias from "FROM t a" / "JOIN t AS a"), and the plain names of the SELECT list and of
    "col =|<|>|IN|LIKE|IS" conditions up to the first variable (none, or one after WHERE), no UNION or sub-SELECT:
    a miss is a name that none of the statement's tables holds.
  The versioned migrations (patch/CPatch_N_M.java) work on old schemas: their names are listed apart, not as misses.
Usage: bin/check-schema.py [--load]   (--load also runs create_96.sql on a throw-away MariaDB database via the
mysql CLI as xstudio/xstudio@127.0.0.1 and takes the names from information_schema). Exit 1 when a name is missing.
"""
import os, re, subprocess, sys, time
from collections import defaultdict

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
SCRIPT = os.path.join(ROOT, 'db_scripts', 'mariadb', 'create_96.sql')
KEYWORDS = set('''select from where and or not in is null like between join left right inner outer on as set values
into update delete insert order group by having limit distinct count sum max min avg case when then else end asc desc
union all exists coalesce ifnull'''.split())

def schema_from_script():
    schema = {}
    for name, body in re.findall(r'CREATE TABLE\s+(\w+)\s*\((.*?)\)\s*ENGINE', open(SCRIPT).read(), re.S | re.I):
        cols = [l.split()[0] for l in body.split('\n') if l.strip()]
        schema[name.lower()] = {c.lower() for c in cols if c.upper() not in ('PRIMARY', 'KEY', 'UNIQUE', 'INDEX', 'CONSTRAINT')}
    return schema

def schema_from_db():
    db, cli = 'xs_check_%d' % int(time.time()), ['mysql', '-h127.0.0.1', '-uxstudio', '-pxstudio', '-N', '-B']
    subprocess.run(cli + ['-e', 'CREATE DATABASE ' + db], check=True)
    try:
        subprocess.run(cli + [db], stdin=open(SCRIPT), check=True)
        out = subprocess.run(cli + ['-e', "SELECT table_name, column_name FROM information_schema.columns "
                                    "WHERE table_schema = '%s'" % db], check=True, capture_output=True, text=True).stdout
    finally:
        subprocess.run(cli + ['-e', 'DROP DATABASE ' + db])
    schema = defaultdict(set)
    for line in out.splitlines():
        t, c = line.split('\t')
        schema[t.lower()].add(c.lower())
    return schema

def sql_strings(text):
    """Yields the string literals of a Java file, consecutive ones joined across '+' (a variable between -> @V@)."""
    text = re.sub(r'/\*.*?\*/', ' ', text, flags=re.S)
    text = re.sub(r'(?m)^\s*//.*$', ' ', text)
    lits = [(m.start(), m.end(), m.group(1)) for m in re.finditer(r'"((?:[^"\\\n]|\\.)*)"', text)]
    cur, last = None, None
    for start, end, s in lits:
        gap = text[last:start] if last is not None else ';'
        if cur is not None and re.fullmatch(r'\s*\+\s*', gap):
            cur += s
        elif cur is not None and re.fullmatch(r'\s*\+[^;{}"]*\+\s*', gap):
            cur += '@V@' + s
        else:
            if cur is not None:
                yield cur
            cur = s
        last = end
    if cur is not None:
        yield cur

def check(sql, uses):
    """Adds to uses[(table, column or None)] the names sql uses; returns names glued to a variable."""
    if not re.search(r'\b(select|insert|update|delete)\b', sql, re.I) or 'table_' not in sql.lower() \
            or 'information_schema' in sql.lower():
        return []
    low = re.sub(r'#\w+#', '?', re.sub(r'#table\w*#', '@V@', sql, flags=re.I)).lower()
    tables = set(t for t in re.findall(r'(?<![\w@.])(table_\w+)(?![\w@])', low) if not t.endswith('_'))
    for t in tables:
        uses[(t, None)] = True
    aliases = {t: t for t in tables}
    for t, a in re.findall(r'(?<![\w@.])(table_\w+)\s+(?:as\s+)?([a-z]\w*)(?![\w@])', low):
        if a not in KEYWORDS:
            aliases[a] = t
    for t, cols in re.findall(r'insert\s+into\s+(table_\w+)\s*\(([^)]*)\)', low):
        for c in cols.split(','):
            if re.fullmatch(r'\s*\w+\s*', c):
                uses[(t, c.strip())] = True
    for t, sets in re.findall(r'update\s+(table_\w+)\s+set\s+(.*?)(?:\swhere\s|$)', low):
        for c in re.findall(r'(?:^|,)\s*(\w+)\s*=', sets):
            uses[(t, c)] = True
    for a, c in re.findall(r'(?<![\w@.])([a-z]\w*)\.(\w+)(?![\w@])', low):
        if a in aliases and c != '*':
            uses[(aliases[a], c)] = True
    head = low.split('@v@')[0]
    if tables and not re.search(r'\bunion\b|\(\s*select', low) and ('@v@' not in low or re.search(r'\bwhere\b', head)):
        t = '|'.join(sorted(tables))
        m = re.search(r'select\s+(?:distinct\s+)?(.*?)\s+from\s', head)
        for item in (m.group(1).split(',') if m else []):
            if re.fullmatch(r'\s*[a-z_]\w*(\s+(as\s+)?\w+)?\s*', item) and item.split()[0] not in KEYWORDS:
                uses[(t, item.split()[0])] = True
        for c in re.findall(r'(?:where|and|or|on)\s+(\w+)\s*(?:[=<>!]|in\b|like\b|is\b)', head):
            if c not in KEYWORDS and not c.isdigit():
                uses[(t, c)] = True
    return re.findall(r'(?<![\w.])(table_\w*(?:@v@|_\b)\w*)', low)

def main():
    schema = schema_from_db() if '--load' in sys.argv else schema_from_script()
    misses, migrations, glued = defaultdict(set), defaultdict(set), defaultdict(set)
    for d, _, files in os.walk(os.path.join(ROOT, 'src', 'main', 'java')):
        for f in files:
            if not f.endswith('.java'):
                continue
            path = os.path.join(d, f)
            rel = os.path.relpath(path, ROOT)
            uses = {}
            for sql in sql_strings(open(path, encoding='utf-8', errors='replace').read()):
                for g in check(sql, uses):
                    glued[g + (' (%s is a table)' % g[:-3] if g.endswith('@v@') and g[:-3] in schema else '')].add(rel)
            for t, c in uses:
                known = [schema[x] for x in t.split('|') if x in schema]
                if len(known) < len(t.split('|')) and c is None or c is not None and known and not any(c in k for k in known):
                    target = migrations if re.match(r'CPatch_\d+_\d+', f) else misses
                    target[t if c is None else t + '.' + c].add(rel)
    for title, names in (('MISSING from create_96.sql', misses), ('old-schema names in versioned migrations '
                         '(not checked)', migrations), ('names built from variables (not resolved)', glued)):
        print('== %s: %d' % (title, len(names)))
        for n in sorted(names):
            print('  %-50s %s' % (n, ' '.join(sorted(names[n])[:3])))
    print('== schema: %d tables' % len(schema))
    return 1 if misses else 0

if __name__ == '__main__':
    sys.exit(main())

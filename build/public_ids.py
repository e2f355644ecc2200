#!/usr/bin/env python3
"""Copies res/ to OUT and adds values/public.xml and values/ids.xml, so that aapt gives every
resource that res/ defines (and every id) the number that the committed R.java names."""
import os, re, shutil, sys

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
out = sys.argv[1]
r_java = open(os.path.join(root, 'src/main/java/com/dravotro/teenmail/R.java')).read()
ids = {}
for block in re.finditer(r'public static final class (\w+) \{(.*?)\n    \}', r_java, re.S):
    kind = block.group(1)
    for name, num in re.findall(r'int (\w+)=(0x7f[0-9a-f]+);', block.group(2)):
        ids.setdefault(kind, {})[name] = num

shutil.rmtree(out, ignore_errors=True)
shutil.copytree(os.path.join(root, 'res'), out)
defined = set()
for folder in os.listdir(out):
    kind = folder.split('-')[0]
    for f in os.listdir(os.path.join(out, folder)):
        path = os.path.join(out, folder, f)
        if kind != 'values':
            defined.add((kind, f.split('.')[0]))
            continue
        text = open(path, encoding='utf-8').read()
        for tag, name in re.findall(r'<(string-array|integer-array|array|string|color|dimen|style|plurals|attr|bool|integer)\s+name="([^"]+)"', text):
            kind2 = {'string-array': 'array', 'integer-array': 'array'}.get(tag, tag)
            defined.add((kind2, name.replace('.', '_')))
        for kind2, name in re.findall(r'<item\s+type="(\w+)"\s+name="([^"]+)"', text):
            defined.add((kind2, name))

lines = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
id_lines = list(lines)
for kind, names in ids.items():
    for name, num in sorted(names.items()):
        if kind == 'id':
            if ('id', name) not in defined:
                id_lines.append('    <item type="id" name="%s"/>' % name)
        elif (kind, name) not in defined:
            continue
        lines.append('    <public type="%s" name="%s" id="%s"/>' % (kind, name, num))
os.makedirs(os.path.join(out, 'values'), exist_ok=True)
open(os.path.join(out, 'values', 'public.xml'), 'w').write('\n'.join(lines + ['</resources>', '']))
open(os.path.join(out, 'values', 'ids.xml'), 'w').write('\n'.join(id_lines + ['</resources>', '']))

#!/usr/bin/env python3
"""Build step: copies each unpacked AAR's res/ into target/aar-res/<name>/res in a form that Debian's aapt 1
accepts (it knows the framework of API 29 and no aapt2-only syntax):
- a dimen in % becomes a fraction item; <id name=".."/> becomes <item type="id" name=".."/>; <macro> definitions are inlined where @macro/ is used;
- an attr named twice in one declare-styleable is kept once, an android: one without a format;
- @id/ in layouts is @+id/ (aapt 1 wants an id declared before it is used);
- a reference to an android: attribute or resource that framework-res.apk lacks is dropped with its item.
Usage: aar_res.py FRAMEWORK_APK AAR_DIR OUT_DIR"""
import os, re, shutil, subprocess, sys
import xml.etree.ElementTree as ET

ANDROID = '{http://schemas.android.com/apk/res/android}'
framework, aar_dir, out_dir = sys.argv[1:4]
dump = subprocess.run(['aapt', 'dump', 'resources', framework], capture_output=True, text=True).stdout
known = set(re.findall(r'spec resource 0x[0-9a-f]+ android:([a-z]+/[A-Za-z0-9_.]+)', dump))
known_attrs = {k[5:] for k in known if k.startswith('attr/')}
REF = re.compile(r'[@?](?:\*)?android:(?:([a-z]+)/)?([A-Za-z0-9_.]+)')

def unknown_ref(text):
    for kind, name in REF.findall(text or ''):
        if f'{kind or "attr"}/{name}' not in known:
            return True
    return False

macros = {}
libs = sorted(n for n in os.listdir(aar_dir) if os.path.isdir(os.path.join(aar_dir, n, 'res')))
for n in libs:
    for root, _, files in os.walk(os.path.join(aar_dir, n, 'res')):
        if os.path.basename(root).startswith('values'):
            for f in files:
                for m in ET.parse(os.path.join(root, f)).getroot().iter('macro'):
                    macros[m.get('name')] = (m.text or '').strip()

def unmacro(text):
    return re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros.get(m.group(1), m.group(0)), text)

def clean_values(root):
    for parent in list(root.iter()):
        for child in list(parent):
            if child.tag == 'macro':
                parent.remove(child); continue
            if child.tag == 'id':
                child.tag = 'item'; child.set('type', 'id')
            if child.tag == 'dimen' and (child.text or '').strip().endswith('%'):
                child.tag = 'item'; child.set('type', 'dimen'); child.set('format', 'fraction')
            if child.tag == 'declare-styleable':
                seen = set()
                for a in list(child):
                    nm = a.get('name') or ''
                    if nm in seen or (nm.startswith('android:') and nm[8:] not in known_attrs):
                        child.remove(a)
                    elif nm.startswith('android:'):
                        a.attrib.pop('format', None)
                    seen.add(nm)
            nm = child.get('name') or ''
            if child.tag == 'item' and nm.startswith('android:') and nm[8:] not in known_attrs:
                parent.remove(child); continue
            if child.text and unknown_ref(child.text):
                parent.remove(child); continue
            if child.text:
                child.text = unmacro(child.text)
            parent_attr = child.get('parent')
            if parent_attr and unknown_ref(parent_attr):
                parent.remove(child)

def clean_xml(root):
    for el in root.iter():
        for k in list(el.attrib):
            v = el.attrib[k]
            if k.startswith(ANDROID) and k[len(ANDROID):] not in known_attrs:
                del el.attrib[k]; continue
            v = unmacro(v).replace('@id/', '@+id/')
            if unknown_ref(v):
                del el.attrib[k]; continue
            el.attrib[k] = v

ET.register_namespace('android', ANDROID[1:-1])
ET.register_namespace('app', 'http://schemas.android.com/apk/res-auto')
ET.register_namespace('aapt', 'http://schemas.android.com/aapt')
ET.register_namespace('tools', 'http://schemas.android.com/tools')
for n in libs:
    src = os.path.join(aar_dir, n, 'res')
    dst = os.path.join(out_dir, n, 'res')
    shutil.rmtree(dst, ignore_errors=True)
    for root, _, files in os.walk(src):
        rel = os.path.relpath(root, src)
        qual = re.findall(r'-v(\d+)', rel)
        if qual and int(qual[0]) > 29:
            continue
        os.makedirs(os.path.join(dst, rel), exist_ok=True)
        for f in files:
            s, d = os.path.join(root, f), os.path.join(dst, rel, f)
            if not f.endswith('.xml'):
                shutil.copyfile(s, d); continue
            tree = ET.parse(s)
            (clean_values if rel.startswith('values') else clean_xml)(tree.getroot())
            tree.write(d, encoding='utf-8', xml_declaration=True)

"""Stands for the Kotlin Android Extensions plugin (kotlinx.android.synthetic), which Kotlin 2 no longer has: for each
layout that a Kotlin file imports as kotlinx.android.synthetic.main.<layout>.*, writes that package with one property
per view id of the layout, on Activity, Fragment and View, found with findViewById as the plugin did."""
import os, re, sys
import xml.etree.ElementTree as ET

src, layouts = sys.argv[1], sys.argv[2]
ANDROID = '{http://schemas.android.com/apk/res/android}'
PACKAGES = {'View': 'android.view', 'ViewStub': 'android.view', 'SurfaceView': 'android.view', 'TextureView': 'android.view',
            'WebView': 'android.webkit'}
wanted = set()
for root, _, files in os.walk(src):
    for f in files:
        if f.endswith('.kt'):
            wanted |= set(re.findall(r'^import kotlinx\.android\.synthetic\.main\.(\w+)\.\*', open(os.path.join(root, f)).read(), re.M))
for layout in sorted(wanted):
    seen, out = set(), ['package kotlinx.android.synthetic.main.' + layout, '', 'import com.sundaymore.mobileapp.R', '']
    for e in ET.parse(os.path.join(layouts, layout + '.xml')).iter():
        m = re.match(r'@\+?id/(\w+)$', e.get(ANDROID + 'id', ''))
        if not m or e.tag in ('include', 'fragment', 'merge') or m.group(1) in seen:
            continue
        seen.add(m.group(1))
        name, tag = m.group(1), e.tag if e.tag != 'view' else e.get('class')
        t = tag if '.' in tag else PACKAGES.get(tag, 'android.widget') + '.' + tag
        if t.startswith('com.tormevia.') and not any(os.path.exists(os.path.join(src, t.replace('.', '/') + e)) for e in ('.kt', '.java')):
            t = 'android.view.View'  # a class of the app that build-excludes keeps out of this build
        out += ['val android.app.Activity.%s: %s get() = findViewById(R.id.%s)' % (name, t, name),
                'val androidx.fragment.app.Fragment.%s: %s get() = requireView().findViewById(R.id.%s)' % (name, t, name),
                'val android.view.View.%s: %s get() = findViewById(R.id.%s)' % (name, t, name)]
    d = os.path.join(src, 'kotlinx/android/synthetic/main', layout)
    os.makedirs(d, exist_ok=True)
    open(os.path.join(d, layout + '.kt'), 'w').write('\n'.join(out) + '\n')

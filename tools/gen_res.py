#!/usr/bin/env python3
"""Generates src/main/res from the R names the first-commit sources use (issue 3).
Run from the repo root after a build (it reads target/classes for library views):
    python3 tools/gen_res.py
It rewrites only the files for those names (strings/colors/dimens/ids/arrays/styles/attrs/public
in values/, and one file per layout, drawable, anim and raw name); other files are left alone.
Layout views get the class the code casts them to; project views that are not written yet get
the framework class their name says, so rerun it once they exist."""
import re,os,sys,json,zlib,struct,hashlib,subprocess,wave,math,zipfile
def call_args(s,i):
    """s[i]=='(' ; return list of top-level arg strings and end index"""
    depth=0;args=[];cur='';j=i;instr=None
    while j<len(s):
        c=s[j]
        if instr:
            cur+=c
            if c=='\\': cur+=s[j+1]; j+=2; continue
            if c==instr: instr=None
        elif c in '"\'': instr=c; cur+=c
        elif c in '([{':
            depth+=1
            if depth>1: cur+=c
        elif c in ')]}':
            depth-=1
            if depth==0:
                args.append(cur.strip()); return args,j
            cur+=c
        elif c==',' and depth==1: args.append(cur.strip()); cur=''
        else: cur+=c
        j+=1
    return args,j
def format_counts(src):
    """map string name -> number of format args"""
    out={}
    for m in re.finditer(r'\bgetString\s*\(',src):
        args,_=call_args(src,m.end()-1)
        if len(args)>1:
            mm=re.match(r'(?:com\.evsabex\.ismartandroid2\.)?R\.string\.(\w+)$',args[0])
            if mm: out[mm.group(1)]=max(out.get(mm.group(1),0),len(args)-1)
    for m in re.finditer(r'\bString\.format\s*\(',src):
        args,_=call_args(src,m.end()-1)
        if args and re.match(r'(java\.util\.)?Locale\.',args[0]) : args=args[1:]
        if not args: continue
        for mm in re.finditer(r'R\.string\.(\w+)',args[0]):
            out[mm.group(1)]=max(out.get(mm.group(1),0),len(args)-1)
    return out
ROOT=os.getcwd(); SRC=ROOT+'/src/main/java'; RES=ROOT+'/src/main/res'
AJAR=os.path.expanduser('~/.m2/repository/org/robolectric/android-all/15-robolectric-14663667-2/android-all-15-robolectric-14663667-2.jar')
refs={}   # type -> set(name)
files={}  # path -> dict
pat=re.compile(r'(?<![\w.])(?:com\.evsabex\.ismartandroid2\.)?R\.(\w+)\.(\w+)')
def strip_comments(s):
    s=re.sub(r'/\*.*?\*/',lambda m:' '*0+'\n'*m.group(0).count('\n'),s,flags=re.S)
    s=re.sub(r'//[^\n]*','',s)
    return s
# only the first commit's sources: names that later code adds live in the adders' own res files
FIRST=subprocess.run(['git','ls-tree','-r','--name-only','475032e','src/main/java'],capture_output=True,text=True,cwd=ROOT).stdout.split()
for rel in FIRST:
    if True:
        p=os.path.join(ROOT,rel)
        if not rel.endswith('.java') or not os.path.exists(p): continue
        raw=open(p,encoding='utf-8',errors='replace').read()
        pkg=re.search(r'^\s*package\s+([\w.]+)',raw,re.M)
        pkg=pkg.group(1) if pkg else ''
        if pkg.startswith('com.rallaria'): continue
        imp_app='import com.evsabex.ismartandroid2.R;' in raw
        imp_android=re.search(r'import android\.R;',raw)
        s=strip_comments(raw)
        # also fully qualified uses
        found=[]
        for m in re.finditer(r'com\.evsabex\.ismartandroid2\.R\.(\w+)\.(\w+)',s): found.append((m.group(1),m.group(2)))
        if imp_app or pkg=='com.evsabex.ismartandroid2':
            if not imp_android:
                for m in re.finditer(r'(?<![\w.])R\.(\w+)\.(\w+)',s): found.append((m.group(1),m.group(2)))
        if not found: continue
        found=[(t,n) for t,n in found if n!='class']
        for t,n in found: refs.setdefault(t,set()).add(n)
        files[p]={'pkg':pkg,'refs':sorted(set(found)),'src':s}
FW=set(n[:-6].replace('/','.') for n in zipfile.ZipFile(AJAR).namelist() if re.match(r'android/(widget|view|webkit)/[A-Za-z]+\.class$',n))
# project classes: simple name -> full names
proj={}
for dp,dn,fn in os.walk(SRC):
    for f in fn:
        if f.endswith('.java'):
            full=os.path.relpath(os.path.join(dp,f),SRC)[:-5].replace('/','.')
            proj.setdefault(f[:-5],[]).append(full)
if os.path.isdir(ROOT+'/stubs/java'):
    for dp,dn,fn in os.walk(ROOT+'/stubs/java'):
        for f in fn:
            if f.endswith('.java'):
                full=os.path.relpath(os.path.join(dp,f),ROOT+'/stubs/java')[:-5].replace('/','.')
                proj.setdefault(f[:-5],[]).append(full)
SUPPORT={'ViewPager':'android.support.v4.view.ViewPager','RecyclerView':'android.support.v7.widget.RecyclerView',
 'SwipeRefreshLayout':'android.support.v4.widget.SwipeRefreshLayout','DrawerLayout':'android.support.v4.widget.DrawerLayout',
 'NestedScrollView':'android.support.v4.widget.NestedScrollView','PagerTabStrip':'android.support.v4.view.PagerTabStrip',
 'PullToRefreshListView':'com.handmark.pulltorefresh.library.PullToRefreshListView',
 'PullToRefreshScrollView':'com.handmark.pulltorefresh.library.PullToRefreshScrollView',
 'PullToRefreshGridView':'com.handmark.pulltorefresh.library.PullToRefreshGridView'}
ABSTRACT={'ViewGroup':'LinearLayout','AbsListView':'ListView','AdapterView':'ListView','CompoundButton':'CheckBox',
 'AbsSeekBar':'SeekBar','AbsSpinner':'Spinner','FrameLayout':'FrameLayout','ViewAnimator':'ViewFlipper','Checkable':'CheckBox'}
def resolve(T,info):
    """return full class name or None"""
    T=T.split('<')[0]
    s=info['src']
    if '.' in T and T[0].islower(): return T
    outer=T.split('.')[0]
    m=re.search(r'import\s+([\w.]+\.'+re.escape(outer)+r')\s*;',s)
    if m:
        base=m.group(1)
    else:
        base=None
        if outer in proj:
            same=[c for c in proj[outer] if c.rsplit('.',1)[0]==info['pkg']]
            if same: base=same[0]
            else:
                for imp in re.findall(r'import\s+([\w.]+)\.\*\s*;',s):
                    if imp+'.'+outer in proj[outer]: base=imp+'.'+outer
        if not base:
            for p in ('android.widget.','android.view.','android.webkit.'):
                if p+outer in FW: base=p+outer;break
        if not base and outer in SUPPORT: base=SUPPORT[outer]
    if not base: return None
    rest=T.split('.')[1:]
    return base+''.join('$'+r for r in rest)
# cast extraction
CAST=re.compile(r'\(\s*([A-Z][\w.]*)(?:<[^()]*>)?\s*\)\s*\(?\s*(?:[\w]+(?:\([^()]*\))?\s*\.\s*)*\w+\s*\(\s*(?:com\.evsabex\.ismartandroid2\.)?R\.id\.(\w+)\s*\)')
FIND=re.compile(r'\b(?:findViewById|findViewWithTag)\s*\(\s*(?:com\.evsabex\.ismartandroid2\.)?R\.id\.(\w+)\s*\)')
ROOTCAST=re.compile(r'\(\s*([A-Z][\w.]*)\s*\)\s*(?:[\w.]+(?:\([^()]*\))?\s*\.\s*)*inflate\s*\(\s*(?:com\.evsabex\.ismartandroid2\.)?R\.layout\.(\w+)')
layout_ids={}; layout_root={}; layout_users={}
IDR=r'(?:com\.evsabex\.ismartandroid2\.)?R\.id\.(\w+)'
LAYR=r'(?:com\.evsabex\.ismartandroid2\.)?R\.layout\.(\w+)'
FINDR=re.compile(r'((?:\w+(?:\(\))?\s*\.\s*)*)findViewById\s*\(\s*'+IDR+r'\s*\)')
PRECAST=re.compile(r'\(\s*([A-Z][\w.]*)(?:<[^()]*>)?\s*\)\s*\(?\s*$')
ASSIGN=re.compile(r'\b(\w+)\s*=\s*(?:\(\s*[\w.]+\s*\)\s*)?[^;=]*?\binflate\s*\([^;]*?'+LAYR)
DSET=re.compile(r'\b(\w+)\s*\.\s*setContentView\s*\(\s*'+LAYR)
OWNSET=re.compile(r'(?<![\w.])(?:this\s*\.\s*|getActivity\(\)\s*\.\s*)?setContentView\s*\(\s*'+LAYR)
cls_file={}; supers={}; UNMAPPED={}; LAYOUT_ARGS=[]
for p,info in files.items():
    pass
for dp,dn,fn in os.walk(SRC):
    for f in fn:
        if f.endswith('.java'):
            p=os.path.join(dp,f); t=open(p,errors='replace').read()
            m=re.search(r'class\s+'+re.escape(f[:-5])+r'\b[^{]*?\bextends\s+([\w.]+)',t)
            if m: supers[f[:-5]]=m.group(1).split('.')[-1]
            cls_file[f[:-5]]=p
own_layouts={}
for p,info in files.items():
    own_layouts[os.path.basename(p)[:-5]]=[m.group(1) for m in OWNSET.finditer(info['src'])]
subs={}
for c,sp in supers.items(): subs.setdefault(sp,[]).append(c)
def related_layouts(c):
    out=[]; seen=set(); todo=[c]
    while todo:                      # subclasses
        x=todo.pop(); 
        if x in seen: continue
        seen.add(x); out+=own_layouts.get(x,[]); todo+=subs.get(x,[])
    x=c
    for _ in range(10):              # superclasses
        x=supers.get(x)
        if not x: break
        out+=own_layouts.get(x,[])
    return out
ORDER={}
def add(l,i,t):
    d=layout_ids.setdefault(l,{}); d.setdefault(i,set()); ORDER.setdefault(l,[]); (i in ORDER[l]) or ORDER[l].append(i)
    if t: d[i].add(t)
for p,info in files.items():
    s=info['src']; cname=os.path.basename(p)[:-5]
    lays=[n for t,n in info['refs'] if t=='layout']
    for l in lays: layout_users.setdefault(l,[]).append(os.path.relpath(p,SRC))
    assigns=[(m.start(),m.group(1),m.group(2)) for m in ASSIGN.finditer(s)]+[(m.start(),m.group(1),m.group(2)) for m in DSET.finditer(s)]
    assigns.sort()
    own=own_layouts.get(cname) or related_layouts(cname)
    inflated=[l for l in lays if l not in own] or lays
    unmapped=UNMAPPED.setdefault(cname,[])
    for m in FINDR.finditer(s):
        chain_=re.sub(r'\s','',m.group(1)); idn=m.group(2)
        pre=PRECAST.search(s[max(0,m.start()-120):m.start()])
        typ=None
        if pre:
            typ=resolve(pre.group(1),info) or ('?'+pre.group(1))
        else:   # no cast (generic findViewById): the type the result is assigned to
            a=re.search(r'(?:\b([A-Z][\w.]*)(?:<[^<>()]*>)?\s+)?\b(\w+)\s*=\s*$',s[max(0,m.start()-120):m.start()])
            t=a and (a.group(1) or (re.search(r'\b([A-Z][\w.]*)(?:<[^<>()]*>)?\s+(?:\w+\s*,\s*)*'+a.group(2)+r'\s*[;=,]',s) or [None,None])[1])
            if t and t not in ('View','Object'): typ=resolve(t,info) or ('?'+t)
        recv=chain_.rstrip('.').split('.')[-1] if chain_ else ''
        if recv in ('','this','getActivity()','getWindow()','getDecorView()','activity','mActivity','context','mContext'):
            targets=own or lays
        else:
            prev=[a for a in assigns if a[1]==recv and a[0]<m.start()]
            anyv=[a for a in assigns if a[1]==recv]
            if prev: targets=[prev[-1][2]]
            elif anyv: targets=sorted(set(a[2] for a in anyv))
            else:
                targets=inflated; unmapped.append((idn,typ))
        for l in targets: add(l,idn,typ)
    for m in re.finditer(r'\b(?:add|replace)\s*\(\s*'+IDR+r'\s*,',s):
        for l in (own or lays): add(l,m.group(1),'android.widget.FrameLayout')
    item_lays=re.findall(r'(?:setItemResource\s*\(|\bsuper\s*\(\s*\w+\s*,)\s*'+LAYR,s)   # wheel adapters' item layouts
    for m in re.finditer(r'setItemTextResource\s*\(\s*'+IDR,s):
        for l in (item_lays or inflated): add(l,m.group(1),'android.widget.TextView')
    for m in ROOTCAST.finditer(s):
        full=resolve(m.group(1),info)
        if full: layout_root.setdefault(m.group(2),set()).add(full)
    for m in re.finditer(r'\bnew\s+(\w+)\s*(?:<[^()]*>)?\s*\(([^;]*?)'+LAYR,s):
        if m.group(1)=='ArrayAdapter' and m.group(2).count(',')==1 and not re.match(r'\s*,\s*(?:com\.evsabex\.ismartandroid2\.)?R\.id\.',s[m.end():]):
            layout_root.setdefault(m.group(3),set()).add('android.widget.TextView')
        else:
            args,_=call_args(s,s.index('(',m.start()))
            for a in args:
                for l2 in re.findall(LAYR,a): LAYOUT_ARGS.append((m.group(1),l2))
# adapters given a layout by argument: their lookups on the inflated row go into that layout
for X,l in LAYOUT_ARGS:
    for idn,typ in UNMAPPED.get(X,[]): add(l,idn,typ)
# ---------------- emit ----------------
def esc(t): return t.replace('&','&amp;').replace('<','&lt;').replace('>','&gt;').replace("'","\\'").replace('"','\\"')
def words(n):
    n=re.sub(r'^zq_(?=.)','',n)
    n=re.sub(r'([a-z0-9])([A-Z])',r'\1 \2',n)
    w=[x for x in re.split(r'[_\s]+',n) if x]
    t=' '.join(w).lower() if n.upper()!=n or True else n
    return t[:1].upper()+t[1:] if t else n
R={k:set(v) for k,v in refs.items()}
def wr(path,text):
    os.makedirs(os.path.dirname(path),exist_ok=True); open(path,'w').write(text)
# strings
fc={}
for p,info in files.items():
    for k,v in format_counts(info['src']).items(): fc[k]=max(fc.get(k,0),v)
SPECIAL={'app_name':'iSmart','ixdelor_home':'Home','ixdelor_out':'Away'}
# names the code looks up at run time (getIdentifier / getStringByName), not through R
BYNAME_STR=['ixdelor_home','ixdelor_out']+['zq_touch_row%d'%i for i in range(1,33)]
R.setdefault('string',set()).update(BYNAME_STR)
out=['<?xml version="1.0" encoding="utf-8"?>','<resources>']
for n in sorted(R.get('string',()),key=lambda x:(x.lower(),x)):
    t=SPECIAL.get(n) or (re.sub(r'^zq_touch_row(\d+)$',r'Row \1',n) if n.startswith('zq_touch_row') else words(n))
    if fc.get(n): t+=' '+' '.join('%%%d$s'%(i+1) for i in range(fc[n]))
    out.append('    <string name="%s">%s</string>'%(n,esc(t)))
out.append('</resources>')
wr(RES+'/values/strings.xml','\n'.join(out)+'\n')
def hcol(n,sat=1.0):
    h=hashlib.md5(n.encode()).digest(); return (60+h[0]%160,60+h[1]%160,60+h[2]%160)
# colors
COLORS={'black':'#FF000000','transparent':'#00000000','transparent_black':'#80000000','white_opaque':'#FFFFFFFF',
 'viewfinder_mask':'#60000000','text_color':'#FF333333','background_color':'#FFF2F2F2','title_red':'#FFE53935',
 'colorPrimary':'#FF2196F3','sync_error':'#FFE53935','sync_now':'#FF43A047'}
out=['<?xml version="1.0" encoding="utf-8"?>','<resources>']
for n in sorted(R.get('color',())):
    c=COLORS.get(n) or '#FF%02X%02X%02X'%hcol(n)
    out.append('    <color name="%s">%s</color>'%(n,c))
out.append('</resources>'); wr(RES+'/values/colors.xml','\n'.join(out)+'\n')
DIMENS={'bottom_tab_font_size':'12sp','box_state_marginLeft':'8dp','combo_box_item_height':'40dp','house_setting_imageview_width':'60dp','manually_enter_code_activity':'16sp'}
out=['<?xml version="1.0" encoding="utf-8"?>','<resources>']
for n in sorted(R.get('dimen',())): out.append('    <dimen name="%s">%s</dimen>'%(n,DIMENS.get(n,'16dp')))
out.append('</resources>'); wr(RES+'/values/dimens.xml','\n'.join(out)+'\n')
out=['<?xml version="1.0" encoding="utf-8"?>','<resources>']
for n in sorted(R.get('id',()),key=lambda x:(x.lower(),x)): out.append('    <item type="id" name="%s"/>'%n)
out.append('</resources>'); wr(RES+'/values/ids.xml','\n'.join(out)+'\n')
# png
def png(path,w,h,rgb,a=255):
    x=path[:-4]+'.xml'
    if os.path.exists(x): os.remove(x)
    raw=b''.join(b'\x00'+bytes(rgb+(a,))*w for _ in range(h))
    def ch(t,d): c=struct.pack('>I',len(d))+t+d; return c+struct.pack('>I',zlib.crc32(t+d)&0xffffffff)
    data=b'\x89PNG\r\n\x1a\n'+ch(b'IHDR',struct.pack('>IIBBBBB',w,h,8,6,0,0,0))+ch(b'IDAT',zlib.compress(raw,9))+ch(b'IEND',b'')
    os.makedirs(os.path.dirname(path),exist_ok=True); open(path,'wb').write(data)
STATE_ON=re.compile(r'(_on|_press(ed)?|_sel(ected)?|_checked|_focus(ed)?|_a|_h|_p|_click|_light|_open)$')
STATE_OFF=re.compile(r'(_off|_normal|_nor|_n|_unsel(ected)?|_unchecked|_close|_dark)$')
def stcol(n):
    base=STATE_ON.sub('',STATE_OFF.sub('',n))
    c=hcol(base)
    if STATE_ON.search(n): return tuple(min(255,int(x*1.4)+30) for x in c)
    if STATE_OFF.search(n): return tuple(int(x*0.45) for x in c)
    return c
SEL=re.compile(r'sel[e]?[c]?tor|seletor')
for n in sorted(R.get('drawable',())):
    if SEL.search(n) or n.startswith('shape_'):
        if os.path.exists(RES+'/drawable/%s.png'%n): os.remove(RES+'/drawable/%s.png'%n)
    if SEL.search(n):
        c=hcol(n); on='#FF%02X%02X%02X'%tuple(min(255,int(x*1.4)+30) for x in c); off='#FF%02X%02X%02X'%tuple(int(x*.45) for x in c)
        wr(RES+'/drawable/%s.xml'%n,'<?xml version="1.0" encoding="utf-8"?>\n<selector xmlns:android="http://schemas.android.com/apk/res/android">\n'
           +''.join('    <item%s><shape><solid android:color="%s"/><size android:width="48dp" android:height="48dp"/></shape></item>\n'%(st,col)
                    for st,col in ((' android:state_pressed="true"',on),(' android:state_selected="true"',on),(' android:state_checked="true"',on),('',off)))
           +'</selector>\n')
    elif n.startswith('shape_'):
        wr(RES+'/drawable/%s.xml'%n,'<?xml version="1.0" encoding="utf-8"?>\n<shape xmlns:android="http://schemas.android.com/apk/res/android" android:shape="rectangle">\n'
           '    <solid android:color="#FF%02X%02X%02X"/>\n    <corners android:radius="4dp"/>\n</shape>\n'%hcol(n))
    else:
        png(RES+'/drawable/%s.png'%n,64,64,stcol(n))
png(RES+'/drawable/ic_launcher.png',48,48,(33,150,243))
# anims
def anim(n):
    if 'rotate' in n or n=='loading':
        return '<rotate xmlns:android="http://schemas.android.com/apk/res/android" android:fromDegrees="0" android:toDegrees="%s" android:pivotX="50%%" android:pivotY="50%%" android:duration="%s" %s/>'%(
            ('-90' if n.endswith('out') else '360') if n!='loading' else '360','1000' if n=='loading' else '300','android:repeatCount="infinite" android:interpolator="@android:anim/linear_interpolator"' if n=='loading' else '')
    if 'translate' in n:
        return '<translate xmlns:android="http://schemas.android.com/apk/res/android" android:fromYDelta="%s" android:toYDelta="%s" android:duration="300"/>'%(('100%','0') if n.endswith('in') else ('0','100%'))
    if 'alpha' in n:
        return '<alpha xmlns:android="http://schemas.android.com/apk/res/android" android:fromAlpha="%s" android:toAlpha="%s" android:duration="300"/>'%(('0.0','1.0') if n.endswith('in') or 'in_' in n else ('1.0','0.0'))
    return None
for n in sorted(R.get('anim',())):
    a=anim(n)
    if a is None:  # camera control animations: scale in
        a='<scale xmlns:android="http://schemas.android.com/apk/res/android" android:fromXScale="0.0" android:toXScale="1.0" android:fromYScale="0.0" android:toYScale="1.0" android:pivotX="50%" android:pivotY="50%" android:duration="300"/>'
    wr(RES+'/anim/%s.xml'%n,'<?xml version="1.0" encoding="utf-8"?>\n'+a+'\n')
# raw sounds
def wav(path,freq,dur,rate=8000):
    os.makedirs(os.path.dirname(path),exist_ok=True)
    w=wave.open(path,'wb'); w.setnchannels(1); w.setsampwidth(1); w.setframerate(rate)
    w.writeframes(bytes(int(128+60*math.sin(2*math.pi*freq*i/rate)) for i in range(int(rate*dur)))); w.close()
for n,f,d in (('alarm',880,0.5),('beep',1000,0.15),('doorbell',660,0.4),('mix_audio',440,0.3)):
    wav(RES+'/raw/%s.wav'%n,f,d)
# names looked up by name at run time: CustomActivity's grid titles and their "<prefix>_bg" backgrounds
KEYS=['power','mute','up','down','left','right','ok','menu','back','home','vol_up','vol_down']
CUSTOM_ARR={'custom_img_array':['zq_%s_a'%k for k in KEYS],'custom_num_array':['zq_%d_a'%i for i in range(10)]}
for t in CUSTOM_ARR['custom_img_array']+CUSTOM_ARR['custom_num_array']:
    b=t[:t.rfind('_')+1]+'bg'
    png(RES+'/drawable/%s.png'%b,64,64,hcol(b))
    if not os.path.exists(RES+'/drawable/%s.png'%t): png(RES+'/drawable/%s.png'%t,64,64,stcol(t))
PINNED_DRAWABLE='smart_gateway_manager'
for n in ['zq_scene_icon%d'%i for i in range(1,13)]+['zq_scene_icon_voice','zq_setting_background']:
    if not os.path.exists(RES+'/drawable/%s.png'%n): png(RES+'/drawable/%s.png'%n,64,64,hcol(n))
png(RES+'/drawable/%s.png'%PINNED_DRAWABLE,347,175,hcol(PINNED_DRAWABLE))
# arrays
ARR={
 'time_zone_id':['Pacific/Midway','Pacific/Honolulu','America/Anchorage','America/Los_Angeles','America/Denver','America/Chicago','America/New_York',
   'America/Sao_Paulo','Atlantic/Azores','UTC','Europe/London','Europe/Paris','Europe/Berlin','Africa/Cairo','Europe/Moscow','Asia/Dubai',
   'Asia/Karachi','Asia/Kolkata','Asia/Dhaka','Asia/Bangkok','Asia/Shanghai','Asia/Hong_Kong','Asia/Singapore','Asia/Tokyo','Asia/Seoul',
   'Australia/Sydney','Pacific/Auckland'],
 'environment_schemm':['Temperature','Humidity','Illumination'],
 'environment_logic':['Greater than','Greater than or equal to','Less than','Less than or equal to','Between','Equal to'],
 'powercontrol_status_arry':['Power on','Power off'],
 'enviroment_standard_array':['Chinese standard (Celsius)','American standard (Fahrenheit)'],
 'enviroment_pm_string_array':['Excellent','Good','Light pollution','Moderate pollution','Heavy pollution','Severe pollution'],
 'enviroment_pm_string_array_american':['Good','Moderate','Unhealthy for sensitive groups','Unhealthy','Very unhealthy','Hazardous'],
 'enviroment_pm_tip_string_array':['The air is fresh, good for outdoor activities','The air is acceptable for most people',
   'Sensitive people should reduce outdoor activities','Reduce outdoor activities','Avoid outdoor activities','Stay indoors and keep windows closed'],
 'music_type_1':['My favourites','Recently played'],
 'music_type_2':['Pop','Classical','Rock','Jazz','Light music','Children'],
 'motion_detection':['Off','Low','Medium','High'],
 'recording_mode':['Continuous recording','Alarm recording','No recording'],
 'roboot_id':['Robot ID','Robot name'],
 'voice_device_action_array':['open','close','turn on','turn off','pause','stop'],
 'voice_device_type_array':['light','curtain','air conditioner','television','socket','fan'],
 'voice_kt_array':['temperature up','temperature down','cooling','heating','wind speed'],
}
# custom_img_array / custom_num_array: titles whose "<prefix>_" + "bg" names a drawable (see CustomActivity)
out=['<?xml version="1.0" encoding="utf-8"?>','<resources>']
for n in sorted(R.get('array',())):
    items=ARR.get(n)
    if items is None: items=CUSTOM_ARR[n]
    out.append('    <string-array name="%s">'%n)
    for it in items: out.append('        <item>%s</item>'%esc(it))
    out.append('    </string-array>')
out.append('</resources>'); wr(RES+'/values/arrays.xml','\n'.join(out)+'\n')
# styles
wr(RES+'/values/styles.xml','''<?xml version="1.0" encoding="utf-8"?>
<resources>
    <style name="AppTheme" parent="@android:style/Theme.Light.NoTitleBar"/>
    <style name="dialog" parent="@android:style/Theme.Dialog">
        <item name="android:windowNoTitle">true</item>
        <item name="android:windowFrame">@null</item>
        <item name="android:windowIsFloating">true</item>
        <item name="android:windowBackground">@android:color/transparent</item>
        <item name="android:backgroundDimEnabled">true</item>
    </style>
    <style name="dialog_transparent" parent="@style/dialog">
        <item name="android:backgroundDimEnabled">false</item>
    </style>
    <style name="blue_dialog" parent="@style/dialog"/>
    <style name="popuStyle">
        <item name="android:windowEnterAnimation">@anim/living_translate_in</item>
        <item name="android:windowExitAnimation">@anim/living_translate_out</item>
    </style>
    <style name="alphaStyle">
        <item name="android:windowEnterAnimation">@anim/alpha_in</item>
        <item name="android:windowExitAnimation">@anim/zq_alpha_out_dialog</item>
    </style>
    <style name="scaleStyle">
        <item name="android:windowEnterAnimation">@anim/zq_room_camera_control_button_animation</item>
        <item name="android:windowExitAnimation">@anim/zq_alpha_out_dialog</item>
    </style>
    <style name="popupwindow_transparent">
        <item name="android:windowEnterAnimation">@anim/zq_alpha_in_dialog</item>
        <item name="android:windowExitAnimation">@anim/zq_alpha_out_dialog</item>
    </style>
</resources>
''')
# attrs: indexes are read by position, so each styleable lists its attrs in index order and the
# names sort in the same order
wr(RES+'/values/attrs.xml','''<?xml version="1.0" encoding="utf-8"?>
<resources>
    <!-- The views read these by index: aapt keeps each styleable in the order declared here. -->
    <declare-styleable name="CircularTouch">
        <attr name="hint" format="string"/>
        <attr name="limitAngleMax" format="integer"/>
        <attr name="limitAngleMin" format="integer"/>
        <attr name="pointer" format="reference"/>
        <attr name="textColor" format="color"/>
        <attr name="textPointerSize" format="dimension"/>
        <attr name="textSize" format="dimension"/>
    </declare-styleable>
    <declare-styleable name="ComboCameraBox">
        <attr name="comboBackground" format="reference"/>
    </declare-styleable>
    <declare-styleable name="CurtainPullView">
        <attr name="curtainSrc" format="reference"/>
        <attr name="minDistance" format="integer"/>
        <attr name="setAlpha" format="boolean"/>
    </declare-styleable>
    <declare-styleable name="CustomButton">
        <attr name="txtColor" format="reference"/>
        <attr name="bgColor" format="reference"/>
        <attr name="pressedImg" format="reference"/>
        <attr name="normalImg" format="reference"/>
        <attr name="txtSize" format="integer"/>
        <attr name="customName" format="reference"/>
        <attr name="isScale" format="boolean"/>
    </declare-styleable>
    <declare-styleable name="LoadingView">
        <attr name="loadingImg" format="reference"/>
    </declare-styleable>
</resources>
''')
wr(RES+'/values/public.xml','''<?xml version="1.0" encoding="utf-8"?>
<resources>
    <!-- ids the code holds as numbers (com/rallaria/wificonfig/R.java, WifiGatewayView's key "2131165688") -->
    <public type="drawable" name="%s" id="0x7f0701f8"/>
    <public type="raw" name="mix_audio" id="0x7f0c0003"/>
    <public type="string" name="app_name" id="0x7f0d00df"/>
</resources>
'''%PINNED_DRAWABLE)
# ---------------- layouts ----------------
_chain={}
def src_of(full):
    base=full.split('$')[0]
    for root in (SRC,ROOT+'/stubs/java'):
        p=root+'/'+base.replace('.','/')+'.java'
        if os.path.exists(p): return p
    return None
_JP=json.load(open(ROOT+'/target/gen_res_javap.json')) if os.path.exists(ROOT+'/target/gen_res_javap.json') else {}
def javap_super(full):
    if full in _JP: return _JP[full]
    _JP[full]=_javap_super(full); json.dump(_JP,open(ROOT+'/target/gen_res_javap.json','w')); return _JP[full]
def _javap_super(full):
    try:
        o=subprocess.run(['javap','-cp',AJAR+':'+ROOT+'/target/classes',full],capture_output=True,text=True).stdout
    except Exception: return None
    m=re.search(r'class\s+\S+\s+extends\s+([\w.$]+)',o)
    return m.group(1) if m else None
def chain(full):
    if full in _chain: return _chain[full]
    res=[full]; cur=full
    for _ in range(15):
        p=src_of(cur); sup=None
        if p:
            s=open(p,errors='replace').read(); simple=cur.split('.')[-1].split('$')[-1]
            m=re.search(r'class\s+'+re.escape(simple)+r'\b[^{]*?\bextends\s+([\w.]+)',s)
            if m:
                pk=re.search(r'^\s*package\s+([\w.]+)',s,re.M)
                sup=resolve(m.group(1),{'src':s,'pkg':pk.group(1) if pk else ''})
        else:
            sup=javap_super(cur)
        if not sup or sup=='java.lang.Object' or sup in res: break
        res.append(sup); cur=sup
    _chain[full]=res; return res
def is_a(full,base): return base in chain(full)
def exists(full):
    return src_of(full) is not None or full.startswith('android.') and full.split('$')[0] in FW or full.startswith(('android.support.','com.handmark.')) and javap_super(full) is not None
def pick(types):
    ts=[t for t in types if not t.startswith('?')]
    ts=[ABSTRACT_FULL.get(t,t) for t in ts]
    ts=[t for t in ts if exists(t)] or (['View'] if not ts else ts)
    best=ts[0]
    for t in ts[1:]:
        if is_a(t,best): best=t
    return best
ABSTRACT_FULL={'android.view.ViewGroup':'android.widget.LinearLayout','android.widget.AbsListView':'android.widget.ListView',
 'android.widget.AdapterView':'android.widget.ListView','android.widget.CompoundButton':'android.widget.CheckBox',
 'android.widget.AbsSeekBar':'android.widget.SeekBar','android.widget.AbsSpinner':'android.widget.Spinner',
 'android.widget.Checkable':'android.widget.CheckBox','android.widget.ViewAnimator':'android.widget.ViewFlipper'}
def tag(full):
    if full.startswith('android.widget.') and '$' not in full: return full[len('android.widget.'):]
    if full in ('android.view.View','View'): return 'View'
    if full.startswith('android.view.') and '$' not in full: return full[len('android.view.'):]
    if '$' in full: return 'view class="%s"'%full
    return full
missing_cls=set()
BIG=['android.widget.AdapterView','android.support.v4.view.ViewPager','android.support.v7.widget.RecyclerView','android.widget.ScrollView',
     'android.widget.FrameLayout','android.view.SurfaceView','android.view.TextureView','android.webkit.WebView','com.handmark.pulltorefresh.library.PullToRefreshBase']
def label(idn):
    n=re.sub(r'^(tv|txt|text|btn|bt|button|cb|rb|rbtn|radio|iv|img|ib|et)_?(?=[A-Za-z])','',idn)
    n=re.sub(r'_?(Btn|Button|Tv|TV|Txt|Text|_btn|_tv|_txt|_text|_bt)$','',n)
    return words(n or idn)
def elem(full,idn,extra=''):
    t=tag(full); name=t.split()[0]
    big=full!='View' and any(is_a(full,b) for b in BIG)
    attrs='android:id="@+id/%s" android:layout_width="%s" android:layout_height="%s"%s'%(idn,'match_parent' if big else 'wrap_content','0dp' if big else 'wrap_content',' android:layout_weight="1"' if big else '')
    if full!='View' and is_a(full,'android.widget.TextView') and not is_a(full,'android.widget.EditText'):
        cand=[idn,re.sub(r'_?(btn|Btn|text|Text|tv|Tv|txt|_bt)$','',idn),re.sub(r'^(tv|txt|btn|bt)_','',idn)]
        st=[c for c in cand if c in R.get('string',())]
        attrs+=' android:text="%s"'%('@string/'+st[0] if st else esc(label(idn)).replace('\\"','&quot;'))
    if full!='View' and is_a(full,'android.widget.EditText'): attrs+=' android:hint="%s"'%esc(words(idn))
    if full.endswith('.StatusButton'):
        img,nm=SB_ATTRS.get(idn,('ic_launcher',None))
        attrs+=' app:normalImg="@drawable/%s"'%img+(' app:customName="@string/%s"'%nm if nm else '')
    if full=='com.evsabex.ismartandroid2.ui.widget.LoadingView': attrs+=' app:loadingImg="@drawable/loading"'
    return '<%s %s%s/>'%(t,attrs,extra)
LAYOUT_INFO={}
FALLBACK=[('HorizontalScrollView','android.widget.HorizontalScrollView'),('ScrollView','android.widget.ScrollView'),('ListView','android.widget.ListView'),
 ('GridView','android.widget.GridView'),('ImageView','android.widget.ImageView'),('TextView','android.widget.TextView'),('Button','android.widget.Button'),
 ('ViewPager','android.support.v4.view.ViewPager'),('RecyclerView','android.support.v7.widget.RecyclerView'),('Layout','android.widget.LinearLayout'),
 ('Surface','android.view.SurfaceView'),('Indicator','android.view.View')]
def fallback(full):
    # a project view that is not written yet: the framework class its name says it is
    n=full.split('.')[-1]
    for suf,fw in FALLBACK:
        if suf in n: return fw
    return 'View'
def tv(st): return '<TextView android:layout_width="wrap_content" android:layout_height="wrap_content" android:text="@string/%s"/>'%st
NEST={'widget_magic_head':{'scroll_view':['magic_notification','magic_loc','magic_temperature','magic_scene_timer','magic_night_helper',
        'magic_humidity','magic_lock_action','magic_pir_linkage','magic_environment_helper','security_linkage']},
      # AirMainFragment colours child <index> of mode_text_group: 0 auto, 1 cool, 2 dehumidify, 3 wind, 4 warm
      'device_air_main_fragment':{'mode_text_group':[tv('air_mode_auto'),tv('air_mode_cool'),tv('air_mode_dehuminifier'),tv('air_mode_wind'),tv('air_mode_warm')]}}
# StatusButton draws its normalImg bitmap and its customName caption, both set from the layout
SB_ATTRS={'magic_notification':('magic_add_notification','magic_notification'),'magic_loc':('magic_add_loc','choose_location'),
 'magic_temperature':('magic_add_humidity','magic_constant_temperature'),'magic_scene_timer':('magic_scene_timer','magic_scene_timer'),
 'magic_night_helper':('magic_add_night_helper','magic_night_assis'),'magic_humidity':('magic_add_humidity','magic_add_constant_humidity_introduce'),
 'magic_lock_action':('ic_lock_action','magic_smartlock_action'),'magic_pir_linkage':('magic_add_pir_linkage','magic_pir_linkage'),
 'magic_environment_helper':('magic_add_loc','magic_environment_assis'),'security_linkage':('gateway_lock','magic_security_linkage'),
 'editBtn':('icon_msg_edit','edit'),'openBtn':('smart_lock_close','open')}
NS='xmlns:android="http://schemas.android.com/apk/res/android"'
NSAPP=' xmlns:app="http://schemas.android.com/apk/res-auto"'
# handlers named in the layout (android:onClick): public void m(View) methods of an Activity that no
# code calls; the ids they switch on are the views they serve
def body_at(src,i):
    d=0
    for j in range(i,len(src)):
        if src[j]=='{': d+=1
        elif src[j]=='}':
            d-=1
            if d==0: return src[i:j]
    return src[i:]
def is_activity(c):
    for _ in range(12):
        if c is None: return False
        if c.endswith('Activity'): return True
        c=supers.get(c)
    return False
handlers={}   # class -> {method: [ids]}
BACKLIKE=set()
for p_,info in files.items():
    c=os.path.basename(p_)[:-5]
    if not is_activity(c): continue
    for m in re.finditer(r'public\s+void\s+(\w+)\s*\(\s*(?:final\s+)?View\s+\w+\s*\)\s*\{',info['src']):
        name=m.group(1); pre=info['src'][:m.start()]
        if pre.count('{')-pre.count('}')!=1: continue      # methods of the activity itself only
        if name!='onClick' and any(not re.search(r'void\s+$',info['src'][max(0,k.start()-20):k.start()]) for k in re.finditer(r'(?<![\w.])'+name+r'\s*\(\s*[^)\s]',info['src'])): continue
        b=body_at(info['src'],m.end()-1)
        idl=re.findall(r'(?:case\s+|==\s*)'+IDR+r'|'+IDR+r'\s*==',b)
        for f_ in re.findall(r'(\w+)\s*=\s*\w+\s*\.\s*getId\s*\(\s*\)',b):   # the id kept and tested later
            idl+=re.findall(r'\b'+f_+r'\s*==\s*'+IDR+r'|'+IDR+r'\s*==\s*'+f_+r'\b()',info['src'])
        handlers.setdefault(c,{})[name]=idl
        if not idl and re.search(r'\bfinish\s*\(',b) and not re.sub(r'(setResult|finish)\s*\([^;]*\)\s*;|[\s{}]','',b):
            BACKLIKE.add(name)   # only closes the screen: the back button
def has_handler(c,name):
    for _ in range(12):
        if c is None: return False
        if name in handlers.get(c,{}): return True
        c=supers.get(c)
    return False
users_of={}
for c,ls in own_layouts.items():
    for l in ls: users_of.setdefault(l,set()).add(c)
ONCLICK={}; EXTRA_BTN={}
files_by_cls={os.path.basename(k)[:-5]:v for k,v in files.items()}
for c,hs in handlers.items():
    for l in own_layouts.get(c,[]):
        for name,idl in hs.items():
            if not all(has_handler(u,name) for u in users_of.get(l,())): continue
            idl=[x for t in idl for x in t if x]
            xml_only=not re.search(r'implements[^{]*OnClickListener',files_by_cls[c]['src'])
            for i in idl:
                if xml_only or not any(i in d for d in layout_ids.values()):
                    ONCLICK.setdefault(l,{}).setdefault(i,name)
            if not idl: EXTRA_BTN.setdefault(l,[]).append(name)
# radio buttons a RadioGroup listener switches on sit in that group
for c,info in files_by_cls.items():
    for m in re.finditer(r'void\s+onCheckedChanged\s*\(\s*(?:final\s+)?RadioGroup\s+\w+\s*,\s*(?:final\s+|@\w+\s+)*int\s+\w+\s*\)\s*\{',info['src']):
        b=body_at(info['src'],m.end()-1)
        for t in re.findall(r'(?:case\s+|==\s*)'+IDR+r'|'+IDR+r'\s*==',b):
            for i in t:
                if i:
                    for l in own_layouts.get(c,[]) or related_layouts(c): add(l,i,'android.widget.RadioButton')
def name_type(i):
    if re.search(r'(?i)(btn|button)',i): return 'android.widget.Button'
    if re.search(r'(?i)(^title|_title|title$|tv$|_tv|^tv|text|txt|name|time|info|version)',i): return 'android.widget.TextView'
    if re.search(r'(?i)(iv$|^iv_|img|image)',i): return 'android.widget.ImageView'
    if re.search(r'(?i)(layout$|_rl$|_ll$|^ll_|^rl_)',i): return 'android.widget.LinearLayout'
    return 'View'
def click_type(i):
    if re.search(r'(?i)(layout|_rl$|_ll$|^line_)',i): return 'android.widget.LinearLayout'
    if re.search(r'(?i)(btn|button)',i): return 'android.widget.Button'
    if re.search(r'(?i)(iv$|img|image)',i): return 'android.widget.ImageView'
    return 'android.widget.TextView'
for l in sorted(R.get('layout',())):
    ids=layout_ids.get(l,{})
    rt=[resolve_full for resolve_full in layout_root.get(l,[])]
    root=pick(rt) if rt else 'android.widget.LinearLayout'
    if root=='View': root='android.widget.LinearLayout'
    if l=='manuallyentercode_activity': root='android.widget.AbsoluteLayout'   # textCode's params are read as AbsoluteLayout's
    children=[]
    top=[i for i in ORDER.get(l,[]) if re.match(r'(?i)(back|title|top)',i)]
    oc=ONCLICK.get(l,{})
    for name in EXTRA_BTN.get(l,[]):   # a handler with no id: the view its name says, else a button
        tok='back' if name in BACKLIKE else (re.sub(r'^on(Click)?','',name).lower() or name.lower())
        hit=[i for i in ORDER.get(l,[]) if tok in i.lower()]
        if hit: oc.setdefault(hit[0],name)
        else: oc.setdefault(name+'_view',name)
    order=ORDER.get(l,[])+[i for i in oc if i not in ORDER.get(l,[])]
    top=[i for i in order if re.match(r'(?i)(back|title|top)',i)]
    for i in top+[i for i in order if i not in top]:
        if i.endswith('_view') and i[:-5] in EXTRA_BTN.get(l,[]) and i not in ids:
            nm=i[:-5]
            children.append((i,'<Button android:layout_width="wrap_content" android:layout_height="wrap_content" android:text="%s" android:onClick="%s"/>'%('@string/back' if nm in BACKLIKE and 'back' in R.get('string',()) else esc(words(re.sub(r'^on(?=[A-Z])','',nm))),nm)))
            continue
        full=pick(ids[i]) if i in ids else click_type(i)
        if i in ids and not [t for t in ids[i] if not t.startswith('?')]:   # read as a plain View: what its name says
            full='android.widget.ImageButton' if i=='backBtn' else name_type(i)
        if full!='View' and not exists(full):
            missing_cls.add((full,l,i)); full=fallback(full)
        e=elem(full,i,' android:onClick="%s"'%oc[i] if i in oc else '')
        if i in oc and i not in ids and full=='android.widget.LinearLayout':   # a row a person can tap
            e=e[:-2]+'><TextView android:layout_width="wrap_content" android:layout_height="wrap_content" android:text="%s"/></LinearLayout>'%esc(label(i))
        children.append((i,e))
    groups=[i for i,c in children if c.startswith('<RadioGroup ')]
    if len(groups)==1 and l not in NEST:
        NEST[l]={groups[0]:[i for i,c in children if c.startswith('<RadioButton ')]}
    # containers whose children the code reads by position
    for cont,kids in NEST.get(l,{}).items():
        ci=[k for k,(i,_) in enumerate(children) if i==cont]
        if not ci: continue
        k=ci[0]; e=children[k][1]
        inner_k=[c for i,c in children if i in kids]+[c for c in kids if c.startswith('<')]
        children=[(i,c) for i,c in children if i not in kids]
        k=[n for n,(i,_) in enumerate(children) if i==cont][0]
        tg=e[1:].split()[0]
        wrap=e[:-2]+'>'
        if tg.endswith('ScrollView'):
            inner_x='<LinearLayout android:layout_width="wrap_content" android:layout_height="wrap_content">'+''.join(inner_k)+'</LinearLayout>'
        else: inner_x=''.join(inner_k)
        children[k]=(cont,wrap+inner_x+'</%s>'%tg)
    children=[c for i,c in children]
    if l=='config_device_hotel_rcu':   # SmartHotelRCUConfigActivity finds 32 rows by name
        for k in range(1,33):
            children.append('<LinearLayout android:id="@+id/linear_row%d" android:layout_width="match_parent" android:layout_height="wrap_content">'
                '<RelativeLayout android:id="@+id/relative_row%d" android:layout_width="match_parent" android:layout_height="wrap_content">'
                '<TextView android:id="@+id/text_row%d" android:layout_width="wrap_content" android:layout_height="wrap_content" android:text="@string/zq_touch_row%d"/>'
                '<TextView android:id="@+id/text_name_row%d" android:layout_width="wrap_content" android:layout_height="wrap_content" android:layout_alignParentRight="true"/>'
                '</RelativeLayout></LinearLayout>'%(k,k,k,k,k))
        if not re.search('ScrollView',root): root='android.widget.ScrollView'
    rtag=tag(root)
    inner='\n'.join('    '+c for c in children)
    if is_a(root,'android.widget.ScrollView') or is_a(root,'android.widget.HorizontalScrollView'):
        inner='    <LinearLayout android:layout_width="match_parent" android:layout_height="wrap_content" android:orientation="vertical">\n'+'\n'.join('        '+c for c in children)+'\n    </LinearLayout>'
    orient=' android:orientation="vertical"' if is_a(root,'android.widget.LinearLayout') else ''
    rname=rtag.split()[0]
    ns=NS+(NSAPP if 'app:' in inner else '')
    wr(RES+'/layout/%s.xml'%l,'<?xml version="1.0" encoding="utf-8"?>\n<%s %s\n    android:layout_width="match_parent" android:layout_height="match_parent"%s>\n%s\n</%s>\n'%(rtag,ns,orient,inner,rname if rname!='view' else 'view'))
miss={}
for full,l,i in sorted(missing_cls): miss.setdefault(full,[]).append(l)
print('project views not written yet (framework stand-in used):')
for full,ls in sorted(miss.items()): print('  %s: %s'%(full,' '.join(sorted(set(ls)))))

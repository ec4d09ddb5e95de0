// Run by gmavenplus in the initialize phase (after the test dependencies are resolved).
// 1. Unpacks each AAR dependency and hands Maven its classes.jar, so kotlinc, javac and surefire see it.
// 2. Patches the library resources that Debian's aapt v1 (framework-res API 29) rejects.
// 3. Runs aapt once: R for the app and for every library package, and the resource package,
//    manifest and assets that Robolectric loads (through com/android/tools/test_config.properties).
def base = project.basedir
def target = new File(project.build.directory)
def aars = new File(target, 'aars')
def libraryRes = []
def packages = []
def assets = new File(target, 'assets')
assets.mkdirs()

// aapt v1 reads <id name="x"/> only as <item type="id" name="x"/>, takes no format on an android: attr
// inside a styleable nor an attr twice in one styleable, and needs an id declared before a file refers
// to it as @id/x.
def patch = { File res ->
    def referenced = [] as Set
    def declared = [] as Set
    res.eachFileRecurse { f ->
        if (!f.name.endsWith('.xml')) return
        def text = f.getText('UTF-8')
        (text =~ /(?<![:\w])@id\/([\w.]+)/).each { referenced << it[1] }
        if (!f.parentFile.name.startsWith('values')) return
        text = text.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
        text = text.replaceAll(/(<declare-styleable[^>]*>)([\s\S]*?)(<\/declare-styleable>)/) { all, open, body, close ->
            def seen = [] as Set
            body = body.replaceAll(/<attr\b[^>]*name="android:[^>]*>/) { it.replaceAll(/\s+format="[^"]*"/, '') }
            body = body.replaceAll(/<attr\b[^>]*?\bname="([^"]+)"[^>]*?\/>/) { attr, name -> seen.add(name) ? attr : '' }
            open + body + close
        }
        f.write(text, 'UTF-8')
        (text =~ /type="id" name="([\w.]+)"/).each { declared << it[1] }
    }
    def missing = referenced - declared
    if (missing) {
        new File(res, 'values/aapt_ids.xml').write('<resources>\n' +
            missing.collect { "    <item type=\"id\" name=\"$it\"/>\n" }.join('') + '</resources>\n', 'UTF-8')
    }
}

project.artifacts.findAll { it.type == 'aar' }.each { artifact ->
    def dir = new File(aars, "${artifact.groupId}-${artifact.artifactId}-${artifact.version}")
    if (!new File(dir, 'classes.jar').exists()) {
        ant.unzip(src: artifact.file, dest: dir)
        def res = new File(dir, 'res')
        if (res.isDirectory()) patch(res)
    }
    artifact.file = new File(dir, 'classes.jar')
    artifact.artifactHandler.addedToClasspath = true
    def res = new File(dir, 'res')
    def rTxt = new File(dir, 'R.txt')
    if (res.isDirectory()) libraryRes << res
    if (rTxt.exists() && rTxt.length() > 0) {
        packages << (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
    }
    if (new File(dir, 'assets').isDirectory()) ant.copy(todir: assets) { fileset(dir: new File(dir, 'assets')) }
}

def gen = new File(target, 'generated-sources/r')
def out = new File(target, 'aapt')
gen.mkdirs()
out.mkdirs()
def manifest = new File(base, 'src/main/AndroidManifest.xml')
def apk = new File(out, 'resources.ap_')
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest.path, '-I', '/usr/share/android-framework-res/framework-res.apk',
           '-J', gen.path, '-F', apk.path, '-A', assets.path, '--output-text-symbols', out.path,
           '-S', new File(base, 'src/main/res').path]
libraryRes.each { cmd += ['-S', it.path] }
cmd += ['--extra-packages', packages.unique().join(':')]
def proc = cmd.execute()
def err = new StringBuffer()
proc.consumeProcessErrorStream(err)
proc.inputStream.text
if (proc.waitFor() != 0) throw new IllegalStateException("aapt failed:\n" + err)

project.addCompileSourceRoot(gen.path)
project.addCompileSourceRoot(new File(base, 'stubs').path)

def config = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = """android_merged_manifest=${manifest.path}
android_resource_apk=${apk.path}
android_merged_assets=${assets.path}
android_custom_package=com.quatezo.vcsnews
"""

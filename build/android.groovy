// Run by gmavenplus at `initialize`: puts the Android libraries (AARs and jars) on the class paths,
// links the app's and the libraries' resources with Debian's aapt (R classes and the resource
// package Robolectric loads), and adds react-native-svg's Android sources (brought by npm ci).
import groovy.xml.XmlSlurper
import org.eclipse.aether.DefaultRepositorySystemSession
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.artifact.DefaultArtifact
import org.eclipse.aether.collection.CollectRequest
import org.eclipse.aether.graph.Dependency
import org.eclipse.aether.resolution.ArtifactRequest
import org.eclipse.aether.util.graph.selector.AndDependencySelector
import org.eclipse.aether.util.graph.selector.ExclusionDependencySelector
import org.eclipse.aether.util.graph.selector.ScopeDependencySelector
import org.eclipse.aether.util.version.GenericVersionScheme

def target = new File(project.build.directory)
def system = session.container.lookup(RepositorySystem)
def repos = project.remoteProjectRepositories

// The whole graph, every version and optional dependencies kept; the highest version of each
// module wins, as Gradle chooses.
def graphSession = new DefaultRepositorySystemSession(session.repositorySession)
graphSession.dependencyGraphTransformer = null
graphSession.dependencySelector = new AndDependencySelector(
    new ScopeDependencySelector('test', 'provided'), new ExclusionDependencySelector())
def roots = project.properties['android.libraries'].trim().split(/\s+/)
def request = new CollectRequest(roots.collect { new Dependency(new DefaultArtifact(it), 'compile') }, null, repos)
def scheme = new GenericVersionScheme()
def chosen = [:]
def seen = new IdentityHashMap()
def walk
walk = { node ->
  node.children.each { child ->
    def a = child.artifact
    def key = "${a.groupId}:${a.artifactId}".toString()
    if (!chosen[key] || scheme.parseVersion(a.version) > scheme.parseVersion(chosen[key].version)) {
      chosen[key] = a
    }
    if (seen.put(child, true) == null) walk(child)
  }
}
walk(system.collectDependencies(graphSession, request).root)

def excluded = (project.properties['android.excluded'] ?: '').trim().split(/\s+/) as Set
def jarHandler = session.container.lookup(org.apache.maven.artifact.handler.ArtifactHandler, 'jar')
def added = new LinkedHashSet(project.artifacts)
def resDirs = []
def packages = []
def addJar = { a, File jar, String name ->
  def dependency = new org.apache.maven.model.Dependency(groupId: 'android.' + a.groupId, artifactId: name,
      version: a.version, scope: 'system', systemPath: jar.absolutePath)
  project.model.addDependency(dependency)
  def artifact = new org.apache.maven.artifact.DefaultArtifact(dependency.groupId, name, a.version, 'system',
      'jar', null, jarHandler)
  artifact.file = jar
  added << artifact
}
chosen.values().findAll { !excluded.contains("${it.groupId}:${it.artifactId}".toString()) }.each { a ->
  def file = null
  for (ext in (a.classifier ? [a.extension] : ['aar', 'jar'])) {
    try {
      def wanted = new DefaultArtifact(a.groupId, a.artifactId, a.classifier, ext, a.version)
      file = system.resolveArtifact(session.repositorySession, new ArtifactRequest(wanted, repos, null)).artifact.file
      break
    } catch (org.eclipse.aether.resolution.ArtifactResolutionException ignored) {
    }
  }
  if (file == null) return // a module with no code of its own (a POM or a Gradle platform)
  if (file.name.endsWith('.jar')) {
    addJar(a, file, a.artifactId)
    return
  }
  def dir = new File(target, "aar/${a.groupId}/${a.artifactId}-${a.version}")
  if (!dir.exists()) ant.unzip(src: file, dest: dir)
  def classes = new File(dir, 'classes.jar')
  if (classes.exists()) addJar(a, classes, a.artifactId)
  new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }?.each {
    addJar(a, it, a.artifactId + '-' + it.name - '.jar')
  }
  packages << new XmlSlurper().parse(new File(dir, 'AndroidManifest.xml')).@package.text()
  def res = new File(dir, 'res')
  if (res.list()) {
    // aapt v1 reads <id name="x"/> only as <item type="id" name="x"/>, takes no format on an
    // android: attribute, and a layout's @id/x only once x is declared.
    res.eachFileRecurse(groovy.io.FileType.FILES) { xml ->
      if (!xml.name.endsWith('.xml')) return
      def text = xml.text
      def fixed = text.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
          .replaceAll(/<attr format="[^"]*" name="(android:[^"]+)"/, '<attr name="$1"')
          .replaceAll(/"@id\//, '"@+id/')
      if (fixed != text) xml.text = fixed
    }
    resDirs << res
  }
}
project.resolvedArtifacts = added

def generated = new File(target, 'generated-sources/aapt')
generated.mkdirs()
def command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
    '-M', new File(project.basedir, 'src/main/AndroidManifest.xml').path,
    '-S', new File(project.basedir, 'src/main/res').path]
resDirs.each { command += ['-S', it.path] }
// Debian's framework-res.apk (API 29) lacks android:lStar, which AndroidX core's resources name,
// and aapt can't read the API 35 jar that Robolectric runs: the API 34 jar serves as the base.
def framework = new ArtifactRequest(new DefaultArtifact(project.properties['android.framework']), repos, null)
command += ['-I', system.resolveArtifact(session.repositorySession, framework).artifact.file.path, '-J', generated.path,
    '-F', new File(target, 'resources.ap_').path, '--extra-packages', packages.unique().join(':')]
def aapt = command.execute()
aapt.consumeProcessOutput(System.out, System.err)
if (aapt.waitFor() != 0) throw new IllegalStateException('aapt failed: ' + command.join(' '))
project.addCompileSourceRoot(generated.path)

def svg = new File(project.basedir, 'node_modules/react-native-svg/android/src')
def svgSources = new File(target, 'generated-sources/react-native-svg')
['main/java', 'paper/java'].each { part ->
  ant.copy(todir: svgSources) { fileset(dir: new File(svg, part), excludes: '**/SvgPackage.java') }
}
project.addCompileSourceRoot(svgSources.path)

/*
 * Drives the app wrapper's pieces directly: property loading and validation, ProGuard name mapping
 * and overrides, class lookups on a classpath, method filtering and body rewriting in dex classes,
 * dex method-reference counting, activity list filtering and the specials registry. Each of these
 * reads shared singletons, so every test first resets them and then calls load, which writes a
 * properties file and loads it into a fresh WrapperProperties that the other singletons consult.
 * Synthetic dex classes are built in memory with dexlib2's immutable types, all declared on the
 * same Lcom/sdk/Conf; class unless a test names another.
 */
package com.safedk.appwrapper

import com.safedk.appwrapper.dexInstrumentors.ActivityEntries
import com.safedk.appwrapper.dexInstrumentors.BootClassLoader
import com.safedk.appwrapper.dexInstrumentors.ClassRewriter
import com.safedk.appwrapper.dexInstrumentors.DexMethodReader
import com.safedk.appwrapper.dexInstrumentors.SpecialsRegistry
import org.codehaus.groovy.control.CompilationUnit
import org.codehaus.groovy.control.CompilerConfiguration
import org.jf.dexlib2.AccessFlags
import org.jf.dexlib2.DexFileFactory
import org.jf.dexlib2.Opcode
import org.jf.dexlib2.Opcodes
import org.jf.dexlib2.immutable.ImmutableAnnotation
import org.jf.dexlib2.immutable.ImmutableAnnotationElement
import org.jf.dexlib2.immutable.ImmutableClassDef as ClassDef
import org.jf.dexlib2.immutable.ImmutableDexFile
import org.jf.dexlib2.immutable.ImmutableField as Field
import org.jf.dexlib2.immutable.ImmutableMethod as Method
import org.jf.dexlib2.immutable.ImmutableMethodImplementation as Body
import org.jf.dexlib2.immutable.instruction.ImmutableInstruction10x
import org.jf.dexlib2.immutable.instruction.ImmutableInstruction35c
import org.jf.dexlib2.immutable.reference.ImmutableMethodReference
import org.jf.dexlib2.immutable.value.ImmutableBooleanEncodedValue
import org.jf.dexlib2.immutable.value.ImmutableIntEncodedValue
import org.jf.dexlib2.immutable.value.ImmutableMethodEncodedValue
import org.jf.dexlib2.immutable.value.ImmutableStringEncodedValue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import safedkwrapper.k.a as SdksList

import static org.junit.Assert.*

class AppWrapperTest {
    // Joins several entries in one property value, ':' on Unix and ';' on Windows.
    static final String SEP = File.pathSeparator
    static final int PUBLIC = AccessFlags.PUBLIC.value
    // A bitwise OR of the two flags, used for the constant fields of the activity tests.
    static final int STATIC_FIELD = AccessFlags.PUBLIC.value | AccessFlags.STATIC.value
    @Rule public TemporaryFolder dir = new TemporaryFolder()
    // Both are recreated in a fresh temporary folder before each test.
    File manifest, sdksList

    @Before
    void reset() {
        // The spread calls resetInstance on each singleton class; without it, one test would see
        // the state another test loaded.
        [WrapperProperties, ProguardMapping, BootClassLoader, SpecialsRegistry]*.resetInstance()
        SdksList.instance = null
        manifest = dir.newFile('AndroidManifest.xml')
        sdksList = dir.newFile('sdks.properties')
        // internal.2 is left empty so the specials test can show that an empty value does not
        // register '' as a special.
        sdksList.text = 'activities=com.sdk.Ad,com.sdk.Browser\ninternal.1=com.sdk.Special\ninternal.2=\nspecials=com.sdk.Extra\n'
    }

    // Entries in extra replace the defaults of the same key, and null values are dropped, so
    // [output_dir: null] removes that property; the spaces around a.jar and the missing gone.xml
    // in manifest_path test trimming and filtering.
    WrapperProperties load(Map extra = [:]) {
        Map props = [input_classpath: ' a.jar ', manifest_path: "$manifest.path$SEP$dir.root.path/gone.xml",
                     sdks_list_path: sdksList.path, output_dir: "$dir.root.path/out/deep"] + extra
        File file = new File(dir.root, 'wrapper.properties')
        file.text = props.findAll { it.value != null }.collect { k, v -> "$k=$v" }.join('\n')
        // Without this reset, getInstance would return the object loaded earlier instead of a
        // fresh one.
        WrapperProperties.resetInstance()
        WrapperProperties.getInstance().loadFrom(file.path)
    }

    // Lowercase hex of the string's bytes, e.g. 'A' becomes '41', which is the form the activity
    // list fields carry.
    static String hex(String text) {
        text.bytes.encodeHex().toString()
    }

    // Every method is public, takes no parameters and belongs to Lcom/sdk/Conf;; a null body means
    // it has no implementation.
    static Method method(String name, String returnType = 'V', Set annotations = [] as Set, Body body = null) {
        new Method('Lcom/sdk/Conf;', name, [], returnType, PUBLIC, annotations, null, body)
    }

    // Visibility 0 is dexlib2's build visibility; the annotation holds one element.
    static ImmutableAnnotation api(String element, value) {
        new ImmutableAnnotation(0, 'Lcom/safedk/android/utils/annotations/Api;', [new ImmutableAnnotationElement(element, value)])
    }

    static ClassDef classDef(List fields, List methods) {
        new ClassDef('Lcom/sdk/Conf;', PUBLIC, 'Ljava/lang/Object;', [], null, [], fields, methods)
    }

    @Test
    void propertiesAreTrimmedKeepExistingManifestsAndCreateOutputDir() {
        WrapperProperties props = load()
        assertEquals('a.jar', props.getProperty('input_classpath'))
        // Of the two listed manifests, only the existing one survives, followed by the separator;
        // the missing gone.xml is dropped.
        assertEquals(manifest.path + SEP, props.getProperty('manifest_path'))
        // Loading created output_dir together with its missing parent directory.
        assertTrue(new File(dir.root, 'out/deep').isDirectory())

        WrapperProperties.resetInstance()
        // A missing properties file yields empty properties instead of an exception.
        assertTrue(WrapperProperties.getInstance().loadFrom("$dir.root.path/none.properties").isEmpty())
    }

    @Test
    void propertiesFailNamingTheMissingPropertyOrFile() {
        String path = new File(dir.root, 'wrapper.properties').path
        // Each key is the extra map given to load, and each value is the exact message expected: a
        // removed property or a path that does not exist.
        Map failures = [
                [output_dir: null]                       : "Properties file $path is missing the property: output_dir",
                [manifest_path: "$dir.root.path/gone.xml"]: "File manifest_path found in properties file $path does not exist",
                [sdks_list_path: "$dir.root.path/gone"]  : "File sdks_list_path found in properties file $path does not exist"]
        failures.each { extra, message ->
            try {
                load(extra)
                // fail throws an AssertionError, which is an Error and not an Exception, so the
                // catch below does not swallow it.
                fail("no error for $extra")
            } catch (Exception e) {
                // The expected message is a GString, so it is turned into a String; a GString
                // never equals a String.
                assertEquals(message.toString(), e.message)
            }
        }
    }

    @Test
    void proguardMappingMapsClassesAndMethodsSubstitutingTheRest() {
        File mapping = dir.newFile('mapping.txt')
        // The sample covers a comment line, a field line, a method with a line-range prefix, a
        // varargs parameter and a method whose name is unchanged.
        mapping.text = '''# compiler: R8
com.sdk.Foo -> a.b:
    java.lang.String name -> c
    1:2:java.lang.String bar(int,com.sdk.Foo) -> d
    void all(java.lang.String...) -> e
    void kept() -> kept
com.sdk.Bar -> a.c:
'''
        load(proguard_mapping_path: mapping.path)
        ProguardMapping proguard = ProguardMapping.getInstance()
        // Nothing is mapped until parseMappingFile runs.
        assertNull(proguard.mapName('Lcom/sdk/Foo;'))
        proguard.parseMappingFile()
        assertEquals('La/b;', proguard.mapName('Lcom/sdk/Foo;'))
        // Without a return type the answer is just class and new name; with one, the whole
        // signature is rewritten through the class table, so Foo becomes La/b; and Bar becomes
        // La/c;.
        assertEquals('La/b;->d', proguard.mapName('Lcom/sdk/Foo;->bar(ILcom/sdk/Foo;)'))
        assertEquals('La/b;->d(ILa/b;)La/c;', proguard.mapName('Lcom/sdk/Foo;->bar(ILcom/sdk/Foo;)Lcom/sdk/Bar;'))
        assertEquals('La/b;->e([Ljava/lang/String;)V', proguard.mapName('Lcom/sdk/Foo;->all([Ljava/lang/String;)V'))
        // An unchanged name, kept -> kept, gives null rather than the same name.
        assertNull(proguard.mapName('Lcom/sdk/Foo;->kept()V'))
        assertNull(proguard.mapName('Lcom/sdk/Other;'))
    }

    @Test
    void proguardOverridesAnswerAloneAndEmptyMeansNone() {
        File overrides = dir.newFile('overrides.properties')
        // The second line maps Gone to an empty value.
        overrides.text = 'Lcom/sdk/Foo;=Lz/z;\nLcom/sdk/Gone;=\n'
        load(proguard_overrides: overrides.path)
        ProguardMapping proguard = ProguardMapping.getInstance()
        assertEquals('Lz/z;', proguard.mapName('Lcom/sdk/Foo;'))
        // An empty override means no mapping, and Bar is absent from the overrides with no mapping
        // file parsed, so both give null.
        assertNull(proguard.mapName('Lcom/sdk/Gone;'))
        assertNull(proguard.mapName('Lcom/sdk/Bar;'))

        File mapping = dir.newFile('mapping.txt')
        mapping.text = 'com.sdk.Foo -> a.b:\n'
        load(proguard_overrides: overrides.path, proguard_mapping_path: mapping.path)
        ProguardMapping.resetInstance()
        ProguardMapping.getInstance().parseMappingFile()
        // With a mapping file also given, Foo takes its mapping file name, not the override.
        assertEquals('La/b;', ProguardMapping.getInstance().mapName('Lcom/sdk/Foo;'))
    }

    @Test
    void bootClassLoaderAnswersForClassesOnTheClasspath() {
        File classes = dir.newFolder('classes')
        // Compiling Groovy source at test time puts real class files in a folder for the loader to
        // read.
        CompilationUnit unit = new CompilationUnit(new CompilerConfiguration(targetDirectory: classes))
        unit.addSource('Shapes.groovy', 'package shapes; abstract class Shape {}; class Square extends Shape {}')
        unit.compile()
        BootClassLoader loader = BootClassLoader.getInstance()
        // Before setClasspath the loader does not know the shapes classes and answers false.
        assertFalse(loader.isSubclassOf('shapes.Shape', 'shapes.Square'))
        assertFalse(loader.isAbstract('shapes.Shape'))

        // The missing jar is listed first to show that a bad entry does not stop the folder after
        // it from being read.
        loader.setClasspath("$dir.root.path/none.jar$SEP$classes.path")
        // The parent comes first: Square is a subclass of Shape, not the reverse.
        assertTrue(loader.isSubclassOf('shapes.Shape', 'shapes.Square'))
        assertFalse(loader.isSubclassOf('shapes.Square', 'shapes.Shape'))
        assertFalse(loader.isSubclassOf('shapes.Shape', 'shapes.Missing'))
        assertTrue(loader.isAbstract('shapes.Shape'))
        // Interfaces count as abstract, and JDK classes resolve without being on the given
        // classpath.
        assertTrue(loader.isAbstract('java.lang.Runnable'))
        assertFalse(loader.isAbstract('shapes.Square'))
        assertFalse(loader.isAbstract('shapes.Missing'))
    }

    @Test
    void filterMethodsHandlesApiAnnotationsAndSpecialBodies() {
        // One register and a single return-void instruction.
        Body original = new Body(1, [new ImmutableInstruction10x(Opcode.RETURN_VOID)], null, null)
        ClassDef conf = classDef([], [method('extractUrlPrefix', 'Ljava/lang/String;', [] as Set, original),
                method('getDefaultConfig', 'Ljava/lang/String;'),
                method('paid', 'V', [api('premium', ImmutableBooleanEncodedValue.TRUE_VALUE)] as Set),
                method('open', 'V', [api('name', new ImmutableStringEncodedValue('openRenamed'))] as Set),
                method('plain')])

        load(server_url: 'https://s.example/')
        // With both flags on, the premium-annotated method is dropped, the one with an api name is
        // renamed to that name, and extractUrlPrefix is given a body returning server_url.
        def obfuscated = new ClassRewriter(conf).filterMethods(true, true)
        assertEquals(['extractUrlPrefix', 'getDefaultConfig', 'openRenamed', 'plain'], obfuscated.methods*.name)
        def patched = obfuscated.methods.find { it.name == 'extractUrlPrefix' }.implementation.instructions as List
        assertEquals([Opcode.CONST_STRING, Opcode.RETURN_OBJECT], patched*.opcode)
        assertEquals('https://s.example/', patched[0].reference.string)
        // getDefaultConfig had no body and still has none.
        assertNull(obfuscated.methods.find { it.name == 'getDefaultConfig' }.implementation)

        def plain = new ClassRewriter(conf).filterMethods(false, false)
        // With both flags off, the premium method stays and the method with an api name is
        // dropped.
        assertEquals(['extractUrlPrefix', 'getDefaultConfig', 'paid', 'plain'], plain.methods*.name)
        // assertSame shows the original body object is reused, not a copy.
        assertSame(original, plain.methods.find { it.name == 'extractUrlPrefix' }.implementation)

        try {
            // The first flag rewrites the body to return a string, which a void method cannot
            // take, so it is rejected.
            new ClassRewriter(classDef([], [method('extractUrlPrefix')])).filterMethods(true, false)
            fail('a void method was given a string body')
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    void dexMethodReaderCountsHeaderAndDistinctMethodReferences() {
        def help = new ImmutableMethodReference('Lb/Util;', 'help', [], 'V')
        // help is invoked twice to show that a repeated reference is counted once.
        Body body = new Body(0, [new ImmutableInstruction35c(Opcode.INVOKE_STATIC, 0, 0, 0, 0, 0, 0, help),
                                 new ImmutableInstruction35c(Opcode.INVOKE_STATIC, 0, 0, 0, 0, 0, 0, help),
                                 new ImmutableInstruction10x(Opcode.RETURN_VOID)], null, null)
        // Visibility 2 is dexlib2's system visibility; the method named in this annotation counts
        // as a reference.
        def enclosing = new ImmutableAnnotation(2, 'Ldalvik/annotation/EnclosingMethod;', [new ImmutableAnnotationElement('value',
                new ImmutableMethodEncodedValue(new ImmutableMethodReference('La/Outer;', 'make', [], 'V')))])
        def main = new ClassDef('La/Main;', PUBLIC, 'Ljava/lang/Object;', [], null, [enclosing],
                [], [new Method('La/Main;', 'run', [], 'V', PUBLIC | AccessFlags.STATIC.value, [] as Set, null, body)])
        File dex = new File(dir.root, 'classes.dex')
        DexFileFactory.writeDexFile(dex.path, new ImmutableDexFile(Opcodes.forApi(19), [main]))

        ByteArrayOutputStream out = new ByteArrayOutputStream()
        PrintStream console = System.out
        // main prints to standard output, so output is captured here, and the finally block
        // restores the console even if main throws.
        System.setOut(new PrintStream(out, true))
        try {
            DexMethodReader.main(dex.path)
        } finally {
            System.setOut(console)
        }
        // Three references in both counts: run, help and make.
        assertEquals(["Method Refs in Dex Header of $dex.path: 3", "Methods and Refs in $dex.path: 3"]*.toString(), out.toString().readLines())
        assertEquals(['La/Main;->run()V', 'Lb/Util;->help()V', 'La/Outer;->make()V'] as Set, new File("${dex.path}.methods.txt").readLines() as Set)
        try {
            // Pointing at a directory instead of a dex file fails with a message naming the path.
            DexMethodReader.countMethodRefs(dir.root.path)
            fail('an unreadable dex file is not counted')
        } catch (UncheckedIOException expected) {
            assertTrue(expected.message.contains(dir.root.path))
        }
    }

    @Test
    void activityEntriesSkipListFieldsAndRecordKnownActivities() {
        // com.other.X is the one name missing from the activities entry of the sdks list.
        String list = hex('com.sdk.Ad|com.other.X|com.sdk.Browser')
        ActivityEntries entries = new ActivityEntries(classDef([
                new Field('Lcom/sdk/Conf;', 'INTERSTITIAL_ACTIVITIES', 'Ljava/lang/String;', STATIC_FIELD, new ImmutableStringEncodedValue(list), [], null),
                new Field('Lcom/sdk/Conf;', 'VERSION', 'I', STATIC_FIELD, new ImmutableIntEncodedValue(3), [], null)], []))
        load()
        // The activity list field is not yielded; only VERSION is.
        assertEquals(['VERSION'], entries.collect { it.name })
        assertEquals(list, entries.owner.originalActivities)
        // Filtering keeps only the names in the activities entry, in their original order,
        // re-encoded as hex.
        assertEquals(hex('com.sdk.Ad|com.sdk.Browser'), entries.owner.filteredActivities)

        ActivityEntries last = new ActivityEntries(classDef([new Field('Lcom/sdk/Conf;', 'INTERNAL_BROWSER_ACTIVITIES',
                'Ljava/lang/String;', STATIC_FIELD, new ImmutableStringEncodedValue(hex('com.other.X')), [], null)], []))
        // Unlike the interstitial field above, this field is yielded, but with a changed value.
        def copy = last.collect()
        assertEquals(['INTERNAL_BROWSER_ACTIVITIES'], copy*.name)
        assertNotEquals(hex('com.other.X'), copy[0].initialValue.value)
        // com.other.X is not an allowed activity, so nothing remains after filtering.
        assertEquals('', last.owner.filteredActivities)
    }

    @Test
    void specialsAreTheFixedNameTheInternalValuesAndTheFurtherNames() {
        load()
        SpecialsRegistry specials = SpecialsRegistry.getInstance()
        // The fixed name plus the values of internal.1 and specials.
        ['Specials', 'com.sdk.Special', 'com.sdk.Extra'].each { assertTrue(it, specials.isSpecial(it)) }
        // An empty string, a package prefix and the key name itself are not specials.
        ['', 'com.sdk', 'specials'].each { assertFalse(it, specials.isSpecial(it)) }
    }
}

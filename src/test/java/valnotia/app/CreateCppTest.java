/*
 * Runs the CreateCpp generator in a JVM of its own, writing into a temporary folder, then checks
 * the generated header and source against the class list it reads by reflection from the
 * generator's private aGenClassArr. Each listed class that loads must get a class declaration with
 * the expected base and a constructor. Each of that class's native methods must get a JNI entry
 * point and a member declaration. A second run on a folder that does not exist must fail with an
 * exception report and leave the folder absent.
 */
package valnotia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class CreateCppTest
{
    /** Runs CreateCpp in its own JVM, as its user does: it ends with System.exit on errors. */
    static int run( File dir, StringBuilder out ) throws Exception
    {
        // The child uses this JVM's java binary and class path, so it sees the same compiled
        // classes; stderr is merged so the log holds all output.
        Process p = new ProcessBuilder( new File( System.getProperty( "java.home" ), "bin/java" ).getPath(),
            "-cp", System.getProperty( "java.class.path" ), CreateCpp.class.getName(),
            "-outputcxx", dir.getPath(), "-outputhxx", dir.getPath() ).redirectErrorStream( true ).start();
        // Output is read to its end before waiting, so the child cannot stall on a full pipe.
        out.append( new String( p.getInputStream().readAllBytes() ) );
        // waitFor returns false if the child still runs after the timeout; exitValue below would
        // throw in that case.
        assertTrue( p.waitFor( 30, TimeUnit.SECONDS ) );
        return p.exitValue();
    }

    @Test(timeout = 60000)
    public void writesAWrapperForEveryNativeMethodOfEveryListedClass() throws Exception
    {
        File dir = Files.createTempDirectory( "createcpp" ).toFile();
        StringBuilder log = new StringBuilder();
        // The log is the assertion message, so a failure shows the generator's output.
        assertEquals( log.toString(), 0, run( dir, log ) );
        assertTrue( log.toString(), log.toString().contains( "CreateCpp done." ) );
        String cxx = new String( Files.readAllBytes( new File( dir, "jsbase1b.cxx" ).toPath() ) );
        String hxx = new String( Files.readAllBytes( new File( dir, "jsbase1b.hxx" ).toPath() ) );

        Field f = CreateCpp.class.getDeclaredField( "aGenClassArr" );
        f.setAccessible( true );
        int nClasses = 0, nNatives = 0;
        for( String name : (String[])f.get( null ) )
        {
            Class<?> c;
            // A listed class that is not on the class path is skipped, and only when its name ends
            // with WNativeAppletViewerFrame.
            try { c = Class.forName( name ); }
            catch( ClassNotFoundException e ) { assertTrue( name, name.endsWith( ".WNativeAppletViewerFrame" ) ); continue; }
            String cpp = name.replace( '.', '_' );
            // A class declaring pCppJSbxObject must derive from SjStub; any other must derive from
            // the wrapper of its superclass, e.g. superclass a.b.C gives Sj_a_b_C.
            String base = hasHandle( c ) ? "SjStub" : "Sj_" + c.getSuperclass().getName().replace( '.', '_' );
            int at = hxx.indexOf( "class Sj_" + cpp + " : public " + base + "\n" );
            assertTrue( name, at >= 0 );
            // The declaration runs to the first "};" after the class line, so member checks stay
            // inside that class.
            String decl = hxx.substring( at, hxx.indexOf( "};", at ) );
            assertTrue( name, cxx.contains( "Sj_" + cpp + "::Sj_" + cpp + "()" ) );
            nClasses++;
            for( Method m : c.getDeclaredMethods() )
                if( Modifier.isNative( m.getModifiers() ) )
                {
                    // JNI name mangling turns underscores into "_1" before dots become "_"; in the
                    // other order the new underscores would be escaped too. Example: class p.My_C,
                    // method do_it gives Java_p_My_1C_do_1it.
                    String jni = "Java_" + name.replace( "_", "_1" ).replace( '.', '_' ) + "_"
                        + m.getName().replace( "_", "_1" ) + "( JNIEnv * env";
                    assertTrue( jni, cxx.contains( "extern \"C\" JNIEXPORT " + CreateCpp.getJNIType( m.getReturnType() ) + " JNICALL " + jni ) );
                    assertTrue( name + "." + m.getName(), decl.contains( "\t" + m.getName() + "(" ) );
                    nNatives++;
                }
        }
        assertEquals( 40, nClasses );
        assertTrue( nNatives > 100 );
        // each wrapper begins the call's dispatch level before the call and ends it after
        assertEquals( nNatives, cxx.split( "SetBeginCallDispatchLevel\\(\\);", -1 ).length - 1 );
        assertEquals( nNatives, cxx.split( "SetEndCallDispatchLevel\\(\\);", -1 ).length - 1 );

        // a folder that does not exist: its own handling reports the exception and exits with -1
        File none = new File( dir, "none" );
        log.setLength( 0 );
        // On POSIX systems an exit status keeps only its low eight bits, so System.exit(-1) reads
        // as 255.
        assertEquals( 255, run( none, log ) );
        assertTrue( log.toString(), log.toString().contains( "exception: java.io.FileNotFoundException" ) );
        assertFalse( none.exists() );
    }

    static boolean hasHandle( Class<?> c )
    {
        try { c.getDeclaredField( "pCppJSbxObject" ); return true; }
        catch( NoSuchFieldException e ) { return false; }
    }
}

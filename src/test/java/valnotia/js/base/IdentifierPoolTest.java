/*
 * Checks that IdentifierPool returns one shared Identifier per distinct string, with a reference
 * count that addIdentifier and addRef raise and releaseIdentifier lowers. A second test runs
 * concurrent add and release calls and checks that the final count comes out right.
 */
package valnotia.js.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * The pool's identity and reference counting.
 */
public class IdentifierPoolTest
{
    @Test
    public void oneIdentifierPerStringWithCountedReferences()
    {
        IdentifierPool aPool = new IdentifierPool();
        Identifier aId = aPool.addIdentifier( "length" );
        assertSame( aId, aPool.addIdentifier( new String( "length" ) ) );
        assertNotSame( aId, aPool.addIdentifier( "size" ) );
        aPool.addRef( aId );
        // Three references: two addIdentifier calls for "length" plus one addRef.
        assertEquals( 3, aId.getRefCount() );

        aPool.releaseIdentifier( aId );
        aPool.releaseIdentifier( aId );
        assertSame( aId, aPool.addIdentifier( "length" ) );
        aPool.releaseIdentifier( aId );
        aPool.releaseIdentifier( aId );
        assertEquals( 0, aId.getRefCount() );
        // Released to zero, the name gets a fresh identifier.
        assertNotSame( aId, aPool.addIdentifier( "length" ) );
    }

    @Test(timeout = 10000)
    public void countsStayRightAcrossThreads() throws Exception
    {
        final IdentifierPool aPool = new IdentifierPool();
        final Identifier aId = aPool.addIdentifier( "x" );
        Thread aThreads[] = new Thread[4];
        for (int t = 0; t < aThreads.length; t++)
        {
            aThreads[t] = new Thread()
            {
                public void run()
                {
                    for (int i = 0; i < 20000; i++)
                    {
                        // Each iteration adds two references before it releases two. The initial
                        // reference from the setup therefore keeps the count at one or more under
                        // any interleaving, so the identifier is never replaced.
                        aPool.addRef( aPool.addIdentifier( "x" ) );
                        aPool.releaseIdentifier( aId );
                        aPool.releaseIdentifier( aId );
                    }
                }
            };
            aThreads[t].start();
        }
        for (int t = 0; t < aThreads.length; t++)
            aThreads[t].join();
        assertEquals( 1, aId.getRefCount() );
        assertSame( aId, aPool.addIdentifier( "x" ) );
    }
}

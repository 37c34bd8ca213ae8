/*
 * Exercises CallJava's static conversion and reflection helpers directly, without running any
 * script. Each conversion goes through conv, which writes into a fresh AtomUnion, so an assertion
 * reads only that call's result. The err helper runs a call that should fail and returns the code
 * of the IpException it raised. The tests cover number-to-text formatting, conversions between
 * union kinds and Java classes, and method, constructor, field and array access through getRef,
 * invoke, get and set. They also check which error code each kind of failure maps to.
 */
package valnotia.js.ip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;

import org.junit.Test;

import valnotia.js.base.JSException;
import valnotia.memory.AtomUnion;
import valnotia.memory.UnionAccess;

/**
 * CallJava's conversion rules and the error codes 3006-3014 of its Java access.
 */
public class CallJavaTest
{
    /**
     * Passes a null Java class, so only the kind code iType picks the target; the calls with kind
     * 9 further down show that this kind needs a class instead.
     */
    private static AtomUnion conv(UnionAccess aSrc, int iType) throws JSException
    {
        AtomUnion aDst = new AtomUnion();
        CallJava.convertTo(aSrc, iType, null, aDst);
        return aDst;
    }

    /**
     * The shape err takes; a checked JSException that is not an IpException passes straight out of
     * err and fails the test with that exception.
     */
    private interface Call { void run() throws JSException; }

    /** The IpException code the call raises. */
    private static int err(Call aCall) throws JSException
    {
        // Only IpException is caught here, so any other exception ends err and fails the test.
        try
        {
            aCall.run();
        }
        catch (IpException e)
        {
            return e.getError();
        }
        // Reached only when the call returned normally; fail throws, so the return below never
        // runs, but the method must still end in a return.
        fail("no IpException");
        return 0;
    }

    @Test(timeout = 5000)
    public void numberText()
    {
        // Expected text by input index: whole numbers print without a fraction, 0.001 stays plain
        // while 1e-7 switches to exponent form, 1e21 and above also use exponent form, and
        // negative zero prints as 0.
        String[] aExp = { "3", "-1.5", "0.001", "1e-7", "123456789012", "1e+21", "1.5e+22",
                          "NaN", "-Infinity", "0" };
        double[] aIn = { 3, -1.5, 0.001, 1e-7, 123456789012.0, 1e21, 1.5e22,
                         Double.NaN, Double.NEGATIVE_INFINITY, -0.0 };
        // The two arrays are paired by index, so they must keep the same length and order.
        for (int i = 0; i < aIn.length; i++)
            assertEquals(aExp[i], CallJava.convertNumber(aIn[i]));
    }

    @Test(timeout = 5000)
    public void conversionRules() throws JSException
    {
        // to String
        assertEquals("2.5", conv(new AtomUnion(2.5), 10).getObject());
        assertEquals("true", conv(new AtomUnion(true), 10).getObject());
        // An empty AtomUnion is undefined and a null Object is null; both become their script
        // names as text.
        assertEquals("undefined", conv(new AtomUnion(), 10).getObject());
        assertEquals("null", conv(new AtomUnion((Object) null), 10).getObject());
        // to numbers: strings parse, booleans count 1/0, the kind is kept
        AtomUnion aInt = conv(new AtomUnion(" 42 "), 5);
        // The integer kind 5 is kept in the result, and the blanks around " 42 " do not stop the
        // parse.
        assertEquals(5, aInt.getType());
        assertEquals(42, aInt.getInt());
        assertEquals(1.0, conv(new AtomUnion(true), 8).getDouble(), 0);
        // Converting 7.9 to the int kind truncates toward zero and gives 7, not 8.
        assertEquals(7, conv(new AtomUnion(7.9), 5).getInt());
        // to boolean
        assertEquals(false, conv(new AtomUnion(""), 1).getBoolean());
        assertEquals(true, conv(new AtomUnion("x"), 1).getBoolean());
        // NaN and null count as false, like the empty string.
        assertEquals(false, conv(new AtomUnion(Double.NaN), 1).getBoolean());
        assertEquals(false, conv(new AtomUnion((Object) null), 1).getBoolean());
        // in place, source and target the same union
        AtomUnion aSame = new AtomUnion(12.0);
        // Source and destination may be the same union; 12.0 becomes "12", following the
        // whole-number rule checked in numberText.
        CallJava.convertTo(aSame, 10, null, aSame);
        assertEquals("12", aSame.getObject());
        // to a Java class
        AtomUnion aObj = new AtomUnion();
        // With kind 9 the class argument picks the Java type: the double 3.0 becomes an Integer,
        // and a one-character string becomes a Character for the primitive char type.
        CallJava.convertTo(new AtomUnion(3.0), 9, Integer.class, aObj);
        assertEquals(Integer.valueOf(3), aObj.getObject());
        CallJava.convertTo(new AtomUnion("c"), 9, Character.TYPE, aObj);
        assertEquals(Character.valueOf('c'), aObj.getObject());
        // Java values into script values and back
        AtomUnion aJs = new AtomUnion(Integer.valueOf(4));
        // A Java Integer becomes a script number: kind 8 holding 4.0, so toObject then gives back
        // a Double rather than the original Integer.
        CallJava.convertToJS(aJs, aJs);
        assertEquals(8, aJs.getType());
        assertEquals(4.0, aJs.getDouble(), 0);
        assertEquals(Double.valueOf(4), CallJava.toObject(aJs));
        // An empty union maps back to Java null.
        assertNull(CallJava.toObject(new AtomUnion()));
        // Each array element becomes its own union; the null element comes back as kind 9, not as
        // an empty union.
        UnionAccess[] aArr = CallJava.toUnionAccess(new Object[] { "s", null });
        assertEquals("s", aArr[0].getObject());
        assertEquals(9, aArr[1].getType());
    }

    @Test(timeout = 5000)
    public void conversionErrors() throws JSException
    {
        // Each call fails during conversion: unparseable text to int, undefined to the double
        // kind, a string to a class with no conversion, and kind 11, which has its own error code.
        assertEquals(IpException.JSE_TYPE1_TO_TYPE2, err(new Call() { public void run() throws JSException {
            conv(new AtomUnion("abc"), 5); } }));
        assertEquals(IpException.JSE_TYPE1_TO_TYPE2, err(new Call() { public void run() throws JSException {
            conv(new AtomUnion(), 8); } }));
        assertEquals(IpException.JSE_TYPE1_TO_TYPE2, err(new Call() { public void run() throws JSException {
            CallJava.convertTo(new AtomUnion("x"), 9, java.util.Date.class, new AtomUnion()); } }));
        assertEquals(IpException.JSE_UNKNOWN_TYPE, err(new Call() { public void run() throws JSException {
            conv(new AtomUnion(1.0), 11); } }));
        try
        {
            // Besides the code, the message names the source value and the target type.
            conv(new AtomUnion("abc"), 5);
            fail();
        }
        catch (IpException e)
        {
            assertEquals("Cannot convert abc to int", e.getMessage());
        }
        // without throwing, a failed conversion gives void
        AtomUnion aDst = new AtomUnion(1.0);
        // The extra false argument turns off the throw; the destination, which held 1.0 before, is
        // reset to kind 0.
        CallJava.convertTo(new AtomUnion("abc"), 8, null, aDst, false);
        assertEquals(0, aDst.getType());
    }

    @Test(timeout = 5000)
    public void javaAccess() throws Exception
    {
        // Every call below writes into this one union and overwrites the previous result.
        AtomUnion aRet = new AtomUnion();
        // overloads: numbers pick double, strings pick String
        Object pMax = CallJava.getRef(Math.class, "max");
        CallJava.invoke(Math.class, pMax, new UnionAccess[] { new AtomUnion(1.0), new AtomUnion(2.5) }, 0, 2, aRet);
        assertEquals(2.5, aRet.getDouble(), 0);
        // A Class object in the member position runs a constructor. The target is null, and the
        // single string selects StringBuffer(String).
        CallJava.invoke(null, StringBuffer.class, new UnionAccess[] { new AtomUnion("ab") }, 0, 1, aRet);
        StringBuffer aBuf = (StringBuffer) aRet.getObject();
        assertEquals("ab", aBuf.toString());
        // Offset 1 and count 1 skip the first array element, so only true is passed. append
        // returns its own buffer, so the result is aBuf itself.
        CallJava.invoke(aBuf, CallJava.getRef(aBuf, "append"),
            new UnionAccess[] { new AtomUnion(), new AtomUnion(true) }, 1, 1, aRet);
        assertSame(aBuf, aRet.getObject());
        assertEquals("abtrue", aBuf.toString());
        // a void method gives void; instance members on a Class object
        CallJava.invoke(aBuf, CallJava.getRef(aBuf, "setLength"), new UnionAccess[] { new AtomUnion(1.0) }, 0, 1, aRet);
        assertEquals(0, aRet.getType());
        // With a Class as target, getName is found among Class's own instance methods and is
        // called on String.class itself.
        CallJava.invoke(String.class, CallJava.getRef(String.class, "getName"), null, 0, 0, aRet);
        assertEquals("java.lang.String", aRet.getObject());
        // fields and array slots
        Object pField = CallJava.getRef(Integer.class, "MAX_VALUE");
        assertTrue(pField instanceof Field);
        CallJava.get(Integer.class, (Field) pField, aRet);
        assertEquals((double) Integer.MAX_VALUE, aRet.getDouble(), 0);
        java.awt.Point aPt = new java.awt.Point(1, 2);
        // Writing a field converts the value to the field's type, so the text "7" is stored as the
        // int 7.
        CallJava.set(aPt, CallJava.getRef(aPt, "x"), new AtomUnion("7"));
        assertEquals(7, aPt.x);
        int[] aInts = new int[2];
        // An int index in place of a member addresses an array slot; 5.0 is stored as the int 5
        // and read back as 5.0.
        CallJava.set(aInts, 1, new AtomUnion(5.0));
        CallJava.get(aInts, 1, aRet);
        assertEquals(5.0, aRet.getDouble(), 0);
        // getRef gives null both for an array's length and for a name that matches nothing.
        assertNull(CallJava.getRef(aInts, "length"));
        assertNull(CallJava.getRef(aPt, "noSuchMember"));
    }

    @Test(timeout = 5000)
    public void javaAccessErrors() throws Exception
    {
        // Both are final because the anonymous Call classes below capture them.
        final AtomUnion aRet = new AtomUnion();
        final StringBuffer aBuf = new StringBuffer("x");
        // target threw: 3008 keeps the Java exception
        try
        {
            // The Method comes from plain reflection instead of getRef. parseInt("zz") throws
            // inside the target, and the IpException keeps that NumberFormatException.
            CallJava.invoke(null, Integer.class.getMethod("parseInt", String.class),
                new UnionAccess[] { new AtomUnion("zz") }, 0, 1, aRet);
            fail();
        }
        catch (IpException e)
        {
            assertEquals(IpException.JSE_INVOCATION_TARGET, e.getError());
            assertTrue(e.getTargetException() instanceof NumberFormatException);
        }
        // Number is abstract, so constructing it fails with the instantiation code.
        assertEquals(IpException.JSE_INSTANTIATION, err(new Call() { public void run() throws JSException {
            CallJava.invoke(null, Number.class, null, 0, 0, aRet); } }));
        // MAX_VALUE is final, so writing it fails as illegal access.
        assertEquals(IpException.JSE_ILLEGAL_ACCESS, err(new Call() { public void run() throws JSException {
            CallJava.set(null, CallJava.getRef(Integer.class, "MAX_VALUE"), new AtomUnion(1.0)); } }));
        // charAt takes one int, so two arguments are rejected as illegal. Calling a StringBuffer
        // method on a String receiver fails the same way.
        assertEquals(IpException.JSE_ILLEGAL_ARGUMENT, err(new Call() { public void run() throws JSException {
            CallJava.invoke(aBuf, CallJava.getRef(aBuf, "charAt"),
                new UnionAccess[] { new AtomUnion(1.0), new AtomUnion(2.0) }, 0, 2, aRet); } }));
        assertEquals(IpException.JSE_ILLEGAL_ARGUMENT, err(new Call() { public void run() throws JSException {
            CallJava.invoke("other", CallJava.getRef(aBuf, "reverse"), null, 0, 0, aRet); } }));
        // Index 3 on an array with a single slot.
        assertEquals(IpException.JSE_ARRAY_INDEX_OUT_OF_BOUNDS, err(new Call() { public void run() throws JSException {
            CallJava.get(new int[1], 3, aRet); } }));
        // reverse is a method, not a field, so set finds no field to write.
        assertEquals(IpException.JSE_NO_JAVA_FIELD, err(new Call() { public void run() throws JSException {
            CallJava.set(aBuf, CallJava.getRef(aBuf, "reverse"), new AtomUnion(1.0)); } }));
        // A plain String is neither a method handle nor a Class, so invoke reports that there is
        // no function.
        assertEquals(IpException.JSE_NO_FUNCTION, err(new Call() { public void run() throws JSException {
            CallJava.invoke(null, "notAFunction", null, 0, 0, aRet); } }));
    }
}

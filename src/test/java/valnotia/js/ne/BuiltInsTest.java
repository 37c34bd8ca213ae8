/*
 * Checks the built-in objects and global functions set up by RunTime by running short scripts on
 * one RootTaskManager and comparing the text of each result. The cases array alternates a script
 * and its expected text. check passes the script as the assertion message, so a failure names its
 * case.
 */
package valnotia.js.ne;

import static org.junit.Assert.assertEquals;

import java.util.TimeZone;

import org.junit.Test;

import valnotia.js.ip.RootTaskManager;
import valnotia.js.ip.RunningScriptsTest;

/**
 * The built-in classes and functions RunTime installs, used from scripts.
 */
public class BuiltInsTest
{
    private static void check(RootTaskManager aRTM, String[] aCases) throws Exception
    {
        // Steps by two over the script and expected pairs; an array of odd length would index past
        // its end.
        for (int i = 0; i < aCases.length; i += 2)
            assertEquals(aCases[i], aCases[i + 1], RunningScriptsTest.run(aRTM, aCases[i]));
    }

    @Test(timeout = 30000)
    public void builtInClassesAndGlobalFunctionsWorkFromScripts() throws Exception
    {
        RootTaskManager aRTM = RunningScriptsTest.newRTM();
        // All cases run in order on one manager and share its globals, so names such as a, d and f
        // are redefined by later cases.
        check(aRTM, new String[] {
            // String
            "'abc'.toUpperCase() + 'ABC'.toLowerCase()",       "ABCabc",
            "'hello'.substring(4, 1) + 'hello'.charAt(1)",       "elle",
            "'a,b,c'.split(',').join('-') + 'abc'.length",       "a-b-c3",
            "new String('x') + 'y' + 'abcb'.indexOf('b') + 'abcb'.lastIndexOf('b')", "xy13",
            // Number and Boolean
            "(new Number(255)).toString(16) + (3).toString()",     "ff3",
            "var n = new Number(1); (n.MAX_VALUE > 1e300) + ';' + n.valueOf()", "true;1",
            "new Boolean(0) + ';' + new Boolean('x')",           "false;true",
            // Array
            "var a = new Array(3, 1, 2); a.join('+') + ';' + a.length", "3+1+2;3",
            "var a = new Array('b', 'c', 'a'); a.reverse() + ';' + a.sort()", "a,c,b;a,b,c",
            "function desc(x, y) { return y - x; }\nvar a = new Array(1, 3, 2); a.sort(desc)", "3,2,1",
            "var b = new Array(4); b.length + b.join()",          "40,0,0,0",
            // Date and Math
            "var d = new Date(99, 11, 31); d.getYear() + '-' + d.getMonth() + '-' + d.getDate()", "99-11-31",
            "var d = new Date(2000, 0, 1, 10, 20, 30); d.setMinutes(5); d.getHours() + ':' + d.getMinutes()", "10:5",
            "Math.max(1, 5) + Math.floor(2.7) + Math.abs(-3)",   "10",
            "Math.round(Math.PI * 100)",                         "314",
            // Object, Function, Image
            "var o = new Object(); o.v = 2; o.v + typeof o",     "2object",
            "var f = new Function('a', 'b', 'return a * b'); f(6, 7) + ';' + f",
                "42;function anonymous(a,b)\n{\n\treturn a * b\n}",
            "var g = new Function('return 1'); g() + g()",       "2",
            "typeof new Image()",                                "object",
            // global functions
            "parseInt('12px') + parseInt('-7') + parseFloat('3.5kg')", "8.5",
            "isNaN(parseInt('x')) + ';' + isNaN(5)",             "true;false",
            "escape('a b') + unescape('%41%42')",                "a%20bAB",
            "eval('1 + 2') * 2",                                 "6",
            // a two-digit setYear means 19xx; an unparseable date string still gives a Date
            "var d = new Date(2000, 0, 1); d.setYear(98); d.getTime() > 0", "true",
            "typeof new Date('no date')",                        "object",
            // escape pads to two hex digits and unescape reads back what escape wrote
            "var s = '\\nb\\u0101'; escape(s).length + ';' + (unescape(escape(s)) == s)", "10;true",
        });
    }

    @Test(timeout = 30000)
    public void dateGetTimezoneOffsetGivesTheZonesOffsetInMinutes() throws Exception
    {
        // The default time zone is shared by the whole process, so the old one is restored in
        // finally even when the assertion fails.
        TimeZone aOld = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try
        {
            // Berlin is one hour ahead of UTC in January, and the offset is UTC minus local time,
            // so it is -60 minutes.
            assertEquals("-60", RunningScriptsTest.run(RunningScriptsTest.newRTM(),
                "var d = new Date(2000, 0, 1); d.getTimezoneOffset()"));
        }
        finally
        {
            TimeZone.setDefault(aOld);
        }
    }
}

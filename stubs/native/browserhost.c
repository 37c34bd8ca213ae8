/*
 * Stand-in for the C++ browser host and its UNO objects, the native side of valnotia.ne.
 *
 * The real host implements the native methods of the valnotia.ne peers (window, document,
 * frame, navigator, image, select, ...) and of JavaScript, creates the peers with their (long)
 * constructors and calls setJavaScript on each. This JNI library does the same for a small page
 * it keeps in memory:
 *
 *   window (the root; adopted under whatever handle the caller gave it)
 *     document   title, URL, colours, cookie, ...; forms[0] = form "order" with the text
 *                control "customer" and the select "size"; images[0] = image "logo";
 *                the other collections are empty
 *     location   http://localhost/index.html (window and document share it)
 *     navigator  its strings, mimeTypes[0] = "text/html" with its enabledPlugin, plugins[0]
 *     history, frames[0] = frame "banner" (with a document of its own), uno
 *     uno        one UNO object: property Value (a number) and method add(n, listener), which
 *                adds n to Value, fires the listener (if one was passed) with "changed" and
 *                the new value, and returns the new value; method parent(), which returns
 *                no object (null)
 *
 * Every object keeps its properties per handle: a getter returns what its setter stored.
 * What write, writeln, alert, confirm, prompt, open and the like are asked is printed through
 * System.out with a "[host]" prefix. Dialogs are answered as a user pressing OK would: confirm gives true, prompt
 * gives its default text. focus() and blur() fire the object's string handler through onEvent;
 * setTimeout runs its code through onEvent after the delay on a thread of its own;
 * StopAllJavaScripts asks JavaScript.StopAllPendingAndNoneRecursiveScripts(false).
 * DoCallback prints its mode, text and id.
 */

#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

/* ---------------------------------------------------------------- the object store */

typedef struct Node Node;

typedef struct Prop
{
    char *key;
    char *val;                  /* string value, or NULL */
    Node *obj;                  /* object value, or NULL */
    struct Prop *next;
} Prop;

struct Node
{
    jlong handle;
    char cls[64];               /* JNI name of the peer's class */
    jobject peer;               /* global ref once the peer exists */
    Prop *props;
    Node **elems;               /* elements of a collection, children of a form */
    int nelems;
};

static Node **aNodes;
static int nNodes, nNodesMax;
static jlong nNextHandle = 1000000;
static pthread_mutex_t aLock;
static JavaVM *pVM;
static Node *pIntro;            /* the UNO object's introspection, one for its type */

#define LOCK()   pthread_mutex_lock(&aLock)
#define UNLOCK() pthread_mutex_unlock(&aLock)

static Node *node_find(jlong h)
{
    int i;
    for (i = 0; i < nNodes; i++)
        if (aNodes[i]->handle == h)
            return aNodes[i];
    return NULL;
}

static Node *node_add(jlong h, const char *cls)
{
    Node *n = calloc(1, sizeof(Node));
    n->handle = h;
    snprintf(n->cls, sizeof(n->cls), "%s", cls);
    if (nNodes == nNodesMax)
    {
        nNodesMax = nNodesMax ? 2 * nNodesMax : 64;
        aNodes = realloc(aNodes, nNodesMax * sizeof(Node *));
    }
    aNodes[nNodes++] = n;
    return n;
}

static Node *node_new(const char *cls)
{
    return node_add(nNextHandle++, cls);
}

static Prop *prop_find(Node *n, const char *key, int bCreate)
{
    Prop *p;
    for (p = n->props; p; p = p->next)
        if (strcmp(p->key, key) == 0)
            return p;
    if (!bCreate)
        return NULL;
    p = calloc(1, sizeof(Prop));
    p->key = strdup(key);
    p->next = n->props;
    n->props = p;
    return p;
}

static const char *str_get(Node *n, const char *key)
{
    Prop *p = n ? prop_find(n, key, 0) : NULL;
    return p ? p->val : NULL;
}

static void str_set(Node *n, const char *key, const char *val)
{
    Prop *p;
    if (!n)
        return;
    p = prop_find(n, key, 1);
    free(p->val);
    p->val = val ? strdup(val) : NULL;
}

static Node *obj_get(Node *n, const char *key)
{
    Prop *p = n ? prop_find(n, key, 0) : NULL;
    return p ? p->obj : NULL;
}

static void obj_set(Node *n, const char *key, Node *obj)
{
    if (n)
        prop_find(n, key, 1)->obj = obj;
}

static void elem_add(Node *n, Node *e)
{
    n->elems = realloc(n->elems, (n->nelems + 1) * sizeof(Node *));
    n->elems[n->nelems++] = e;
}

static Node *elem_named(Node *n, const char *name)
{
    int i;
    for (i = 0; i < n->nelems; i++)
    {
        const char *s = str_get(n->elems[i], "name");
        if (s && strcmp(s, name) == 0)
            return n->elems[i];
    }
    return NULL;
}

static int int_get(Node *n, const char *key)
{
    const char *s = str_get(n, key);
    return s ? atoi(s) : 0;
}

static void int_set(Node *n, const char *key, int v)
{
    char buf[32];
    snprintf(buf, sizeof(buf), "%d", v);
    str_set(n, key, buf);
}

/* ---------------------------------------------------------------- the page */

static Node *new_named(const char *cls, const char *name)
{
    Node *n = node_new(cls);
    str_set(n, "name", name);
    return n;
}

static Node *new_collection(void)
{
    return node_new("valnotia/ne/JSbxArrayObject");
}

static Node *new_location(const char *path)
{
    char buf[256];
    Node *n = node_new("valnotia/ne/location");
    snprintf(buf, sizeof(buf), "http://localhost%s", path);
    str_set(n, "href", buf);
    str_set(n, "protocol", "http:");
    str_set(n, "host", "localhost");
    str_set(n, "hostname", "localhost");
    str_set(n, "port", "");
    str_set(n, "pathname", path);
    str_set(n, "search", "");
    str_set(n, "hash", "");
    return n;
}

static Node *new_document(const char *title, Node *loc)
{
    static const char *aColl[] = { "anchors", "forms", "links", "applets", "images", "embeds",
                                   "layers" };
    unsigned i;
    Node *d = node_new("valnotia/ne/document");
    str_set(d, "title", title);
    str_set(d, "URL", str_get(loc, "href"));
    str_set(d, "domain", "localhost");
    str_set(d, "referrer", "");
    str_set(d, "cookie", "");
    str_set(d, "lastModified", "01/01/2026 00:00:00");
    str_set(d, "alinkColor", "#ff0000");
    str_set(d, "linkColor", "#0000ee");
    str_set(d, "vlinkColor", "#551a8b");
    str_set(d, "bgColor", "#ffffff");
    str_set(d, "fgColor", "#000000");
    obj_set(d, "location", loc);
    for (i = 0; i < sizeof(aColl) / sizeof(aColl[0]); i++)
        obj_set(d, aColl[i], new_collection());
    return d;
}

/* a frame or window with its document, location and (empty) frames */
static Node *new_frame(const char *cls, const char *name, const char *path, const char *title,
                       Node *parent)
{
    Node *f = new_named(cls, name);
    Node *loc = new_location(path);
    obj_set(f, "location", loc);
    obj_set(f, "document", new_document(title, loc));
    obj_set(f, "frames", new_collection());
    obj_set(f, "parent", parent ? parent : f);
    obj_set(f, "top", parent ? obj_get(parent, "top") : f);
    str_set(f, "status", "");
    str_set(f, "defaultStatus", "");
    return f;
}

static void fill_window(Node *w)
{
    Node *loc = new_location("/index.html");
    Node *doc = new_document("Stand-in page", loc);
    Node *form, *ctl, *sel, *img, *nav, *mime, *plug, *uno;

    obj_set(w, "location", loc);
    obj_set(w, "document", doc);
    obj_set(w, "frames", new_collection());
    obj_set(w, "parent", w);
    obj_set(w, "top", w);
    str_set(w, "name", "main");
    str_set(w, "status", "");
    str_set(w, "defaultStatus", "");
    obj_set(w, "history", node_new("valnotia/ne/history"));
    elem_add(obj_get(w, "frames"),
             new_frame("valnotia/ne/frame", "banner", "/banner.html", "Banner", w));

    form = new_named("valnotia/ne/form", "order");
    ctl = new_named("valnotia/ne/text", "customer");
    str_set(ctl, "type", "text");
    str_set(ctl, "value", "");
    obj_set(ctl, "form", form);
    elem_add(form, ctl);
    sel = new_named("valnotia/ne/select", "size");
    str_set(sel, "type", "select-one");
    obj_set(sel, "form", form);
    int_set(sel, "length", 0);
    int_set(sel, "selectedIndex", -1);
    elem_add(form, sel);
    elem_add(obj_get(doc, "forms"), form);

    img = new_named("valnotia/ne/image", "logo");
    str_set(img, "src", "http://localhost/logo.gif");
    str_set(img, "width", "32");
    str_set(img, "height", "32");
    str_set(img, "complete", "1");
    elem_add(obj_get(doc, "images"), img);

    nav = node_new("valnotia/ne/navigator");
    str_set(nav, "appCodeName", "Mozilla");
    str_set(nav, "appName", "Stand-in Browser");
    str_set(nav, "appVersion", "3.0 (X11; stand-in)");
    str_set(nav, "userAgent", "Mozilla/3.0 (X11; stand-in)");
    str_set(nav, "javaEnabled", "1");
    str_set(nav, "taintEnabled", "0");
    plug = new_named("valnotia/ne/plugin", "Stand-in Viewer");
    mime = node_new("valnotia/ne/mimeType");
    str_set(mime, "type", "text/html");
    str_set(mime, "description", "HTML text");
    str_set(mime, "suffixes", "html,htm");
    obj_set(mime, "enabledPlugin", node_new("valnotia/ne/pluginsMember"));
    obj_set(nav, "mimeTypes", new_collection());
    obj_set(nav, "plugins", new_collection());
    elem_add(obj_get(nav, "mimeTypes"), mime);
    elem_add(obj_get(nav, "plugins"), plug);
    obj_set(w, "navigator", nav);

    uno = node_new("valnotia/ne/JSUnoObject");
    str_set(uno, "Value", "0");
    obj_set(w, "uno", uno);
}

/* ---------------------------------------------------------------- peers */

static jclass cJSbxObject, cJavaScript, cDouble, cNumber, cJSUnoProperty, cJSUnoMethod,
              cAllListener;
static jfieldID fHandle, fMyJS;
static jmethodID mSetJavaScript, mOnEvent, mGetMyJS, mDoubleNew, mDoubleValue, mFiring,
                 mStopAll;

/* the node of a peer; a handle the store does not know is adopted (the example's window) */
static Node *self(JNIEnv *env, jobject o)
{
    jlong h;
    Node *n;
    if (o == NULL)
        return NULL;
    h = (*env)->GetLongField(env, o, fHandle);
    if (h == 0)
        return NULL;
    n = node_find(h);
    if (n == NULL)
    {
        jclass c = (*env)->GetObjectClass(env, o);
        jstring s = (*env)->CallObjectMethod(env, c,
            (*env)->GetMethodID(env, (*env)->GetObjectClass(env, c), "getName",
                                "()Ljava/lang/String;"));
        const char *p = (*env)->GetStringUTFChars(env, s, NULL);
        char *q;
        n = node_add(h, p);
        (*env)->ReleaseStringUTFChars(env, s, p);
        for (q = n->cls; *q; q++)
            if (*q == '.')
                *q = '/';
        n->peer = (*env)->NewGlobalRef(env, o);
        if (strcmp(n->cls, "valnotia/ne/window") == 0)
            fill_window(n);
    }
    return n;
}

/* the JavaScript a new peer belongs to: the script thread's one, else the asking peer's */
static jobject my_js(JNIEnv *env, jobject asker)
{
    jobject js = (*env)->CallStaticObjectMethod(env, cJavaScript, mGetMyJS);
    if (js == NULL && asker != NULL)
    {
        if ((*env)->IsInstanceOf(env, asker, cJavaScript))
            js = (*env)->NewLocalRef(env, asker);
        else
            js = (*env)->GetObjectField(env, asker, fMyJS);
    }
    return js;
}

/* the peer of a node, created with its (long) constructor and setJavaScript on first use */
static jobject peer_of(JNIEnv *env, Node *n, jobject asker)
{
    if (n == NULL)
        return NULL;
    if (n->peer == NULL)
    {
        jclass c = (*env)->FindClass(env, n->cls);
        jobject o;
        if (c == NULL)
            return NULL;
        o = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "(J)V"), n->handle);
        if (o == NULL)
            return NULL;
        (*env)->CallVoidMethod(env, o, mSetJavaScript, my_js(env, asker));
        n->peer = (*env)->NewGlobalRef(env, o);
        return o;
    }
    return (*env)->NewLocalRef(env, n->peer);
}

static jstring jstr(JNIEnv *env, const char *s)
{
    return s ? (*env)->NewStringUTF(env, s) : NULL;
}

/* a copy of a Java string in a buffer per thread and slot (0 to 2), "null" for null */
static const char *cstr(JNIEnv *env, jstring s, int slot)
{
    static __thread char buf[3][4096];
    const char *p;
    if (s == NULL)
        return "null";
    p = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(buf[slot], sizeof(buf[slot]), "%s", p);
    (*env)->ReleaseStringUTFChars(env, s, p);
    return buf[slot];
}

static jobject pOut;             /* System.out */
static jmethodID mPrintln;

/* prints a line through System.out, so it keeps its place among the JVM's own output */
static void host_print(JNIEnv *env, const char *fmt, ...) __attribute__((format(printf, 2, 3)));
static void host_print(JNIEnv *env, const char *fmt, ...)
{
    char buf[8192];
    va_list ap;
    int n = snprintf(buf, sizeof(buf), "[host] ");
    va_start(ap, fmt);
    vsnprintf(buf + n, sizeof(buf) - n, fmt, ap);
    va_end(ap);
    (*env)->CallVoidMethod(env, pOut, mPrintln, (*env)->NewStringUTF(env, buf));
}

/* runs a string handler of the object through onEvent, as the host does for an event */
static void fire(JNIEnv *env, jobject o, Node *n, const char *key)
{
    const char *code = str_get(n, key);
    jobject js;
    if (code == NULL || *code == 0)
        return;
    js = (*env)->GetObjectField(env, o, fMyJS);
    (*env)->CallVoidMethod(env, o, mOnEvent, jstr(env, code), js);
}

/* ---------------------------------------------------------------- JNI boilerplate */

#define JFN(ret, name) JNIEXPORT ret JNICALL Java_valnotia_ne_##name

/* a string property kept per handle */
#define STR_GET(C, M, K) \
    JFN(jstring, C##_##M)(JNIEnv *env, jobject o) \
    { jstring r; LOCK(); r = jstr(env, str_get(self(env, o), K)); UNLOCK(); return r; }
#define STR_SET(C, M, K) \
    JFN(void, C##_##M)(JNIEnv *env, jobject o, jstring v) \
    { LOCK(); str_set(self(env, o), K, v ? cstr(env, v, 0) : NULL); UNLOCK(); }
/* an object property kept per handle */
#define OBJ_GET(C, M, K) \
    JFN(jobject, C##_##M)(JNIEnv *env, jobject o) \
    { jobject r; LOCK(); r = peer_of(env, obj_get(self(env, o), K), o); UNLOCK(); return r; }
#define OBJ_SET(C, M, K) \
    JFN(void, C##_##M)(JNIEnv *env, jobject o, jobject v) \
    { LOCK(); obj_set(self(env, o), K, self(env, v)); UNLOCK(); }
#define INT_GET(C, M, K) \
    JFN(jint, C##_##M)(JNIEnv *env, jobject o) \
    { jint r; LOCK(); r = int_get(self(env, o), K); UNLOCK(); return r; }
#define BOOL_GET(C, M, K) \
    JFN(jboolean, C##_##M)(JNIEnv *env, jobject o) \
    { jboolean r; LOCK(); r = int_get(self(env, o), K) ? JNI_TRUE : JNI_FALSE; UNLOCK(); return r; }

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    JNIEnv *env;
    pthread_mutexattr_t a;
    (void)reserved;
    pVM = vm;
    pthread_mutexattr_init(&a);
    pthread_mutexattr_settype(&a, PTHREAD_MUTEX_RECURSIVE);
    pthread_mutex_init(&aLock, &a);
    if ((*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_6) != JNI_OK)
        return JNI_ERR;
#define GCLS(v, n) v = (*env)->NewGlobalRef(env, (*env)->FindClass(env, n))
    GCLS(cJSbxObject, "valnotia/ne/JSbxObject");
    GCLS(cJavaScript, "valnotia/ne/JavaScript");
    GCLS(cDouble, "java/lang/Double");
    GCLS(cNumber, "java/lang/Number");
    GCLS(cJSUnoProperty, "valnotia/ne/JSUnoProperty");
    GCLS(cJSUnoMethod, "valnotia/ne/JSUnoMethod");
    GCLS(cAllListener, "valnotia/ne/JSAllListener");
    fHandle = (*env)->GetFieldID(env, cJSbxObject, "pCppJSbxObject", "J");
    fMyJS = (*env)->GetFieldID(env, cJSbxObject, "aMyJS", "Lvalnotia/ne/JavaScript;");
    mSetJavaScript = (*env)->GetMethodID(env, cJSbxObject, "setJavaScript",
                                         "(Lvalnotia/ne/JavaScript;)V");
    mOnEvent = (*env)->GetMethodID(env, cJSbxObject, "onEvent",
                                   "(Ljava/lang/String;Lvalnotia/ne/JavaScript;)V");
    mGetMyJS = (*env)->GetStaticMethodID(env, cJavaScript, "GetMyJavaScript",
                                         "()Lvalnotia/ne/JavaScript;");
    mStopAll = (*env)->GetMethodID(env, cJavaScript, "StopAllPendingAndNoneRecursiveScripts",
                                   "(Z)V");
    mDoubleNew = (*env)->GetMethodID(env, cDouble, "<init>", "(D)V");
    mDoubleValue = (*env)->GetMethodID(env, cNumber, "doubleValue", "()D");
    {
        jclass cSystem = (*env)->FindClass(env, "java/lang/System");
        pOut = (*env)->NewGlobalRef(env, (*env)->GetStaticObjectField(env, cSystem,
            (*env)->GetStaticFieldID(env, cSystem, "out", "Ljava/io/PrintStream;")));
        mPrintln = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, pOut), "println",
                                       "(Ljava/lang/String;)V");
    }
    mFiring = (*env)->GetMethodID(env, cAllListener, "firing",
                                  "(Ljava/lang/String;[Ljava/lang/Object;)Ljava/lang/Object;");
    return JNI_VERSION_1_6;
}

/* ---------------------------------------------------------------- JavaScript */

JFN(void, JavaScript_DoCallback)(JNIEnv *env, jobject o, jint mode, jstring text, jint id)
{
    (void)o;
    host_print(env, "DoCallback(%d, \"%s\", %d)", (int)mode, cstr(env, text, 0), (int)id);
}

JFN(jobject, JavaScript_CreateImage)(JNIEnv *env, jobject o, jint w, jint h)
{
    jobject r;
    Node *n;
    LOCK();
    n = node_new("valnotia/ne/image");
    int_set(n, "width", w);
    int_set(n, "height", h);
    str_set(n, "src", "");
    str_set(n, "complete", "1");
    host_print(env, "new Image(%d, %d)", (int)w, (int)h);
    r = peer_of(env, n, o);
    UNLOCK();
    return r;
}

/* ---------------------------------------------------------------- JSbxObject, JSbxArrayObject */

/* a named child: an element of the object, one of its object properties, or an element of one
 * of its collections (document.order is document.forms.order) */
JFN(jobject, JSbxObject_GetObject)(JNIEnv *env, jobject o, jstring s)
{
    jobject r = NULL;
    Node *n, *c = NULL;
    const char *name = cstr(env, s, 0);
    Prop *p;
    LOCK();
    if ((n = self(env, o)) != NULL && s != NULL)
    {
        c = elem_named(n, name);
        if (c == NULL)
            c = obj_get(n, name);
        for (p = n->props; c == NULL && p; p = p->next)
            if (p->obj && strcmp(p->obj->cls, "valnotia/ne/JSbxArrayObject") == 0)
                c = elem_named(p->obj, name);
        r = peer_of(env, c, o);
    }
    UNLOCK();
    return r;
}

JFN(jobject, JSbxObject_GetObject_1Index)(JNIEnv *env, jobject o, jint i)
{
    jobject r = NULL;
    Node *n;
    LOCK();
    if ((n = self(env, o)) != NULL && i >= 0 && i < n->nelems)
        r = peer_of(env, n->elems[i], o);
    UNLOCK();
    return r;
}

JFN(jobject, JSbxArrayObject_getElement)(JNIEnv *env, jobject o, jint i)
{
    return Java_valnotia_ne_JSbxObject_GetObject_1Index(env, o, i);
}

JFN(jobject, JSbxArrayObject_getElement_1String)(JNIEnv *env, jobject o, jstring s)
{
    jobject r = NULL;
    Node *n;
    LOCK();
    if ((n = self(env, o)) != NULL && s != NULL)
        r = peer_of(env, elem_named(n, cstr(env, s, 0)), o);
    UNLOCK();
    return r;
}

/* ---------------------------------------------------------------- AbstractLink, AbstractControl */

STR_GET(AbstractLink, gethash, "hash")
STR_SET(AbstractLink, sethash, "hash")
STR_GET(AbstractLink, gethost, "host")
STR_SET(AbstractLink, sethost, "host")
STR_GET(AbstractLink, gethostname, "hostname")
STR_SET(AbstractLink, sethostname, "hostname")
STR_GET(AbstractLink, gethref, "href")
STR_GET(AbstractLink, getpathname, "pathname")
STR_SET(AbstractLink, setpathname, "pathname")
STR_GET(AbstractLink, getport, "port")
STR_SET(AbstractLink, setport, "port")
STR_GET(AbstractLink, getprotocol, "protocol")
STR_SET(AbstractLink, setprotocol, "protocol")
STR_GET(AbstractLink, getsearch, "search")
STR_SET(AbstractLink, setsearch, "search")

/* setting href asks the browser to go there */
JFN(void, AbstractLink_sethref)(JNIEnv *env, jobject o, jstring v)
{
    LOCK();
    str_set(self(env, o), "href", v ? cstr(env, v, 0) : NULL);
    host_print(env, "load \"%s\"", cstr(env, v, 0));
    UNLOCK();
}

STR_GET(AbstractControl, getname, "name")
STR_SET(AbstractControl, setname, "name")
STR_GET(AbstractControl, getvalue, "value")
STR_SET(AbstractControl, setvalue, "value")
STR_GET(AbstractControl, gettype, "type")
OBJ_GET(AbstractControl, getform, "form")

/* ---------------------------------------------------------------- document */

STR_GET(document, getalinkColor, "alinkColor")
STR_SET(document, setalinkColor, "alinkColor")
STR_GET(document, getlinkColor, "linkColor")
STR_SET(document, setlinkColor, "linkColor")
STR_GET(document, getbgColor, "bgColor")
STR_SET(document, setbgColor, "bgColor")
STR_GET(document, getfgColor, "fgColor")
STR_SET(document, setfgColor, "fgColor")
STR_GET(document, getvlinkColor, "vlinkColor")
STR_SET(document, setvlinkColor, "vlinkColor")
OBJ_GET(document, getanchors, "anchors")
OBJ_GET(document, getforms, "forms")
OBJ_GET(document, getlinks, "links")
OBJ_GET(document, getapplets, "applets")
OBJ_GET(document, getimages, "images")
OBJ_GET(document, getembeds, "embeds")
OBJ_GET(document, getlayers, "layers")
STR_GET(document, getcookie, "cookie")
STR_SET(document, setcookie, "cookie")
STR_GET(document, getlastModified, "lastModified")
STR_GET(document, getreferrer, "referrer")
STR_GET(document, gettitle, "title")
STR_GET(document, getURL, "URL")
OBJ_GET(document, getlocation, "location")
STR_GET(document, getdomain, "domain")

JFN(void, document_clear)(JNIEnv *env, jobject o)
{
    (void)env; (void)o;
    host_print(env, "document.clear()");
}

JFN(void, document_close)(JNIEnv *env, jobject o)
{
    (void)env; (void)o;
    host_print(env, "document.close()");
}

/* opens the document for writing and gives it back */
JFN(jobject, document_open)(JNIEnv *env, jobject o, jstring url)
{
    host_print(env, "document.open(\"%s\")", cstr(env, url, 0));
    return (*env)->NewLocalRef(env, o);
}

JFN(void, document_write)(JNIEnv *env, jobject o, jstring s)
{
    (void)o;
    host_print(env, "document.write(\"%s\")", cstr(env, s, 0));
}

JFN(void, document_writeln)(JNIEnv *env, jobject o, jstring s)
{
    (void)o;
    host_print(env, "document.writeln(\"%s\")", cstr(env, s, 0));
}

/* ---------------------------------------------------------------- frame */

OBJ_GET(frame, getframes, "frames")
OBJ_GET(frame, getparent, "parent")
OBJ_GET(frame, gettop, "top")
OBJ_GET(frame, getdocument, "document")
STR_GET(frame, getName, "name")
STR_GET(frame, getOnBlur, "OnBlur")
STR_SET(frame, setOnBlur, "OnBlur")
STR_GET(frame, getOnFocus, "OnFocus")
STR_SET(frame, setOnFocus, "OnFocus")
OBJ_GET(frame, getOnBlur_1Fct, "OnBlur_Fct")
OBJ_SET(frame, setOnBlur_1Fct, "OnBlur_Fct")
OBJ_GET(frame, getOnFocus_1Fct, "OnFocus_Fct")
OBJ_SET(frame, setOnFocus_1Fct, "OnFocus_Fct")

JFN(jint, frame_getLength)(JNIEnv *env, jobject o)
{
    jint r;
    LOCK();
    r = obj_get(self(env, o), "frames") ? obj_get(self(env, o), "frames")->nelems : 0;
    UNLOCK();
    return r;
}

JFN(jobject, frame_getself)(JNIEnv *env, jobject o)
{
    return (*env)->NewLocalRef(env, o);
}

JFN(void, frame_alert)(JNIEnv *env, jobject o, jstring s)
{
    (void)o;
    host_print(env, "alert(\"%s\")", cstr(env, s, 0));
}

JFN(jboolean, frame_confirm)(JNIEnv *env, jobject o, jstring s)
{
    (void)o;
    host_print(env, "confirm(\"%s\") -> OK", cstr(env, s, 0));
    return JNI_TRUE;
}

JFN(jstring, frame_prompt)(JNIEnv *env, jobject o, jstring s, jstring def)
{
    (void)o;
    host_print(env, "prompt(\"%s\", \"%s\") -> OK", cstr(env, s, 0), cstr(env, def, 1));
    return def;
}

JFN(void, frame_close)(JNIEnv *env, jobject o)
{
    const char *name;
    LOCK();
    name = str_get(self(env, o), "name");
    host_print(env, "close window \"%s\"", name ? name : "");
    UNLOCK();
}

/* a new top-level window showing the URL */
JFN(jobject, frame_open)(JNIEnv *env, jobject o, jstring url, jstring name, jstring features)
{
    jobject r;
    Node *w;
    LOCK();
    host_print(env, "open(\"%s\", \"%s\", \"%s\")", cstr(env, url, 0), cstr(env, name, 1),
               cstr(env, features, 2));
    w = new_frame("valnotia/ne/window", name ? cstr(env, name, 1) : "", "/", "", NULL);
    str_set(obj_get(w, "location"), "href", url ? cstr(env, url, 0) : "");
    obj_set(w, "navigator", obj_get(self(env, o), "navigator"));
    obj_set(w, "history", node_new("valnotia/ne/history"));
    r = peer_of(env, w, o);
    UNLOCK();
    return r;
}

/* ---------------------------------------------------------------- timers */

typedef struct Timer
{
    int id;
    int msec;
    int bCleared;
    jobject peer;               /* global refs */
    jobject js;
    char *code;
    struct Timer *next;
} Timer;

static Timer *pTimers;
static int nTimerIds;

static void *timer_run(void *arg)
{
    Timer *t = arg;
    JNIEnv *env;
    int bRun;
    usleep((useconds_t)t->msec * 1000);
    LOCK();
    bRun = !t->bCleared;
    t->bCleared = 1;
    UNLOCK();
    if ((*pVM)->AttachCurrentThread(pVM, (void **)&env, NULL) != JNI_OK)
        return NULL;
    if (bRun)
    {
        jstring s = (*env)->NewStringUTF(env, t->code);
        (*env)->CallVoidMethod(env, t->peer, mOnEvent, s, t->js);
        if ((*env)->ExceptionCheck(env))
            (*env)->ExceptionDescribe(env);
    }
    (*env)->DeleteGlobalRef(env, t->peer);
    (*env)->DeleteGlobalRef(env, t->js);
    (*pVM)->DetachCurrentThread(pVM);
    return NULL;
}

JFN(jint, frame_setTimeout)(JNIEnv *env, jobject o, jstring code, jint msec)
{
    Timer *t = calloc(1, sizeof(Timer));
    pthread_t th;
    LOCK();
    t->id = ++nTimerIds;
    t->msec = msec < 0 ? 0 : msec;
    t->code = strdup(cstr(env, code, 0));
    t->peer = (*env)->NewGlobalRef(env, o);
    t->js = (*env)->NewGlobalRef(env, (*env)->GetObjectField(env, o, fMyJS));
    t->next = pTimers;
    pTimers = t;
    host_print(env, "setTimeout(\"%s\", %d) -> %d", t->code, (int)msec, t->id);
    pthread_create(&th, NULL, timer_run, t);
    pthread_detach(th);
    UNLOCK();
    return t->id;
}

JFN(void, frame_clearTimeout)(JNIEnv *env, jobject o, jint id)
{
    Timer *t;
    (void)env; (void)o;
    LOCK();
    for (t = pTimers; t; t = t->next)
        if (t->id == id)
            t->bCleared = 1;
    host_print(env, "clearTimeout(%d)", (int)id);
    UNLOCK();
}

/* the browser's stop: all scripts of this page except the one asking */
JFN(void, frame_StopAllJavaScripts)(JNIEnv *env, jobject o)
{
    jobject js = (*env)->GetObjectField(env, o, fMyJS);
    host_print(env, "StopAllJavaScripts()");
    if (js != NULL)
        (*env)->CallVoidMethod(env, js, mStopAll, JNI_FALSE);
}

/* ---------------------------------------------------------------- window */

STR_GET(window, getdefaultStatus, "defaultStatus")
STR_GET(window, getstatus, "status")
OBJ_GET(window, getlocation, "location")
OBJ_GET(window, getnavigator, "navigator")
OBJ_GET(window, gethistory, "history")
OBJ_GET(window, getOnLoad_1Fct, "OnLoad_Fct")
OBJ_SET(window, setOnLoad_1Fct, "OnLoad_Fct")
OBJ_GET(window, getOnUnLoad_1Fct, "OnUnLoad_Fct")
OBJ_SET(window, setOnUnLoad_1Fct, "OnUnLoad_Fct")
OBJ_GET(window, getOnError_1Fct, "OnError_Fct")
OBJ_SET(window, setOnError_1Fct, "OnError_Fct")
STR_GET(window, getonload, "onload")
STR_SET(window, setonload, "onload")
STR_GET(window, getonunload, "onunload")
STR_SET(window, setonunload, "onunload")
STR_GET(window, getonerror, "onerror")
STR_SET(window, setonerror, "onerror")

JFN(void, window_setstatus)(JNIEnv *env, jobject o, jstring v)
{
    LOCK();
    str_set(self(env, o), "status", v ? cstr(env, v, 0) : NULL);
    host_print(env, "status bar: \"%s\"", cstr(env, v, 0));
    UNLOCK();
}

JFN(void, window_setdefaultStatus)(JNIEnv *env, jobject o, jstring v)
{
    LOCK();
    str_set(self(env, o), "defaultStatus", v ? cstr(env, v, 0) : NULL);
    host_print(env, "default status bar: \"%s\"", cstr(env, v, 0));
    UNLOCK();
}

JFN(void, window_blur)(JNIEnv *env, jobject o)
{
    LOCK();
    host_print(env, "window.blur()");
    fire(env, o, self(env, o), "OnBlur");
    UNLOCK();
}

JFN(void, window_focus)(JNIEnv *env, jobject o)
{
    LOCK();
    host_print(env, "window.focus()");
    fire(env, o, self(env, o), "OnFocus");
    UNLOCK();
}

JFN(void, window_scroll)(JNIEnv *env, jobject o, jint x, jint y)
{
    (void)env; (void)o;
    host_print(env, "window.scroll(%d, %d)", (int)x, (int)y);
}

/* ---------------------------------------------------------------- image */

STR_GET(image, getborder, "border")
BOOL_GET(image, getcomplete, "complete")
STR_GET(image, getheight, "height")
STR_GET(image, gethspace, "hspace")
STR_GET(image, getlowsrc, "lowsrc")
STR_SET(image, setlowsrc, "lowsrc")
STR_GET(image, getname, "name")
STR_GET(image, getprototype, "prototype")
STR_GET(image, getsrc, "src")
STR_SET(image, setsrc, "src")
STR_GET(image, getvspace, "vspace")
STR_GET(image, getwidth, "width")
STR_GET(image, getonabort, "onabort")
STR_SET(image, setonabort, "onabort")
STR_GET(image, getonerror, "onerror")
STR_SET(image, setonerror, "onerror")
STR_GET(image, getonload, "onload")
STR_SET(image, setonload, "onload")
OBJ_GET(image, getOnAbort_1Fct, "OnAbort_Fct")
OBJ_SET(image, setOnAbort_1Fct, "OnAbort_Fct")
OBJ_GET(image, getOnError_1Fct, "OnError_Fct")
OBJ_SET(image, setOnError_1Fct, "OnError_Fct")
OBJ_GET(image, getOnLoad_1Fct, "OnLoad_Fct")
OBJ_SET(image, setOnLoad_1Fct, "OnLoad_Fct")

/* ---------------------------------------------------------------- navigator, mimeType */

STR_GET(navigator, getappCodeName, "appCodeName")
STR_GET(navigator, getappName, "appName")
STR_GET(navigator, getappVersion, "appVersion")
STR_GET(navigator, getuserAgent, "userAgent")
OBJ_GET(navigator, getmimeTypes, "mimeTypes")
OBJ_GET(navigator, getplugins, "plugins")
BOOL_GET(navigator, javaEnabled, "javaEnabled")
BOOL_GET(navigator, taintEnabled, "taintEnabled")

STR_GET(mimeType, gettype, "type")
STR_GET(mimeType, getdescription, "description")
STR_GET(mimeType, getsuffixes, "suffixes")
OBJ_GET(mimeType, getenabledPlugin, "enabledPlugin")

/* ---------------------------------------------------------------- select */

INT_GET(select, getlength, "length")
INT_GET(select, getselectedIndex, "selectedIndex")
OBJ_GET(select, getOnBlur_1Fct, "OnBlur_Fct")
OBJ_SET(select, setOnBlur_1Fct, "OnBlur_Fct")
OBJ_GET(select, getOnChange_1Fct, "OnChange_Fct")
OBJ_SET(select, setOnChange_1Fct, "OnChange_Fct")
OBJ_GET(select, getOnFocus_1Fct, "OnFocus_Fct")
OBJ_SET(select, setOnFocus_1Fct, "OnFocus_Fct")
STR_GET(select, getonblur, "onblur")
STR_SET(select, setonblur, "onblur")
STR_GET(select, getonchange, "onchange")
STR_SET(select, setonchange, "onchange")
STR_GET(select, getonfocus, "onfocus")
STR_SET(select, setonfocus, "onfocus")

JFN(void, select_setselectedIndex)(JNIEnv *env, jobject o, jint i)
{
    LOCK();
    int_set(self(env, o), "selectedIndex", i);
    UNLOCK();
}

JFN(void, select_focus)(JNIEnv *env, jobject o)
{
    LOCK();
    host_print(env, "select.focus()");
    fire(env, o, self(env, o), "onfocus");
    UNLOCK();
}

JFN(void, select_blur)(JNIEnv *env, jobject o)
{
    LOCK();
    host_print(env, "select.blur()");
    fire(env, o, self(env, o), "onblur");
    UNLOCK();
}

/* options are kept as "option<i>.<what>"; setting one past the end makes the list longer */
static const char *opt_key(int i, const char *what)
{
    static __thread char buf[64];
    snprintf(buf, sizeof(buf), "option%d.%s", i, what);
    return buf;
}

JFN(void, select_setoption)(JNIEnv *env, jobject o, jint i, jstring val, jstring text,
                            jboolean bDef, jboolean bSel)
{
    Node *n;
    LOCK();
    if ((n = self(env, o)) != NULL && i >= 0)
    {
        str_set(n, opt_key(i, "value"), cstr(env, val, 0));
        str_set(n, opt_key(i, "text"), cstr(env, text, 0));
        int_set(n, opt_key(i, "defaultSelected"), bDef);
        int_set(n, opt_key(i, "selected"), bSel);
        if (i >= int_get(n, "length"))
            int_set(n, "length", i + 1);
        if (bSel)
            int_set(n, "selectedIndex", i);
    }
    UNLOCK();
}

#define OPT_STR(M, W) \
    JFN(jstring, select_get##M)(JNIEnv *env, jobject o, jint i) \
    { jstring r; LOCK(); r = jstr(env, str_get(self(env, o), opt_key(i, W))); UNLOCK(); return r; } \
    JFN(void, select_set##M)(JNIEnv *env, jobject o, jstring v, jint i) \
    { LOCK(); str_set(self(env, o), opt_key(i, W), v ? cstr(env, v, 0) : NULL); UNLOCK(); }
#define OPT_BOOL(M, W) \
    JFN(jboolean, select_get##M)(JNIEnv *env, jobject o, jint i) \
    { jboolean r; LOCK(); r = int_get(self(env, o), opt_key(i, W)) ? JNI_TRUE : JNI_FALSE; \
      UNLOCK(); return r; } \
    JFN(void, select_set##M)(JNIEnv *env, jobject o, jboolean v, jint i) \
    { LOCK(); int_set(self(env, o), opt_key(i, W), v); UNLOCK(); }

OPT_STR(optionText, "text")
OPT_STR(optionValue, "value")
OPT_BOOL(optionDefaultSelected, "defaultSelected")
OPT_BOOL(optionSelected, "selected")

/* ---------------------------------------------------------------- the UNO object */

static jobject new_double(JNIEnv *env, double d)
{
    return (*env)->NewObject(env, cDouble, mDoubleNew, d);
}

static double to_double(JNIEnv *env, jobject v)
{
    if (v == NULL)
        return 0;
    if ((*env)->IsInstanceOf(env, v, cNumber))
        return (*env)->CallDoubleMethod(env, v, mDoubleValue);
    {
        jclass c = (*env)->FindClass(env, "java/lang/Object");
        jstring s = (*env)->CallObjectMethod(env, v,
            (*env)->GetMethodID(env, c, "toString", "()Ljava/lang/String;"));
        return atof(cstr(env, s, 1));
    }
}

JFN(jobject, JSUnoObject_getUnoIntrospectionAccess)(JNIEnv *env, jobject o)
{
    jobject r;
    LOCK();
    if (pIntro == NULL)
        pIntro = node_new("valnotia/ne/IntroAccess");
    r = peer_of(env, pIntro, o);
    UNLOCK();
    return r;
}

JFN(jstring, IntroAccess_getClassName)(JNIEnv *env, jobject o)
{
    (void)o;
    return jstr(env, "StandIn.Counter");
}

JFN(jobjectArray, IntroAccess_getProperties)(JNIEnv *env, jobject o)
{
    jobjectArray a = (*env)->NewObjectArray(env, 1, cJSUnoProperty, NULL);
    jobject p = (*env)->NewObject(env, cJSUnoProperty,
        (*env)->GetMethodID(env, cJSUnoProperty, "<init>", "(Ljava/lang/String;III)V"),
        jstr(env, "Value"), 0, 8, 0);
    (void)o;
    (*env)->SetObjectArrayElement(env, a, 0, p);
    return a;
}

JFN(jobjectArray, IntroAccess_getMethods)(JNIEnv *env, jobject o)
{
    jint aTypes[2] = { 8, 9 };
    jintArray t = (*env)->NewIntArray(env, 2);
    jobjectArray a = (*env)->NewObjectArray(env, 2, cJSUnoMethod, NULL);
    jobject m;
    (void)o;
    (*env)->SetIntArrayRegion(env, t, 0, 2, aTypes);
    m = (*env)->NewObject(env, cJSUnoMethod,
        (*env)->GetMethodID(env, cJSUnoMethod, "<init>", "(Ljava/lang/String;ILjava/lang/Object;)V"),
        jstr(env, "add"), 8, t);
    (*env)->SetObjectArrayElement(env, a, 0, m);
    /* parent(): returns an object (type 9); callMethodByIndex gives it none */
    m = (*env)->NewObject(env, cJSUnoMethod,
        (*env)->GetMethodID(env, cJSUnoMethod, "<init>", "(Ljava/lang/String;ILjava/lang/Object;)V"),
        jstr(env, "parent"), 9, (*env)->NewIntArray(env, 0));
    (*env)->SetObjectArrayElement(env, a, 1, m);
    return a;
}

JFN(jboolean, IntroAccess_isNameAccess)(JNIEnv *env, jobject o)
{
    (void)env; (void)o;
    return JNI_FALSE;
}

JFN(jboolean, IntroAccess_isIndexAccess)(JNIEnv *env, jobject o)
{
    (void)env; (void)o;
    return JNI_FALSE;
}

JFN(jobject, JSUnoObject_getPropertyValueByIndex)(JNIEnv *env, jobject o, jint i)
{
    jobject r = NULL;
    LOCK();
    if (i == 0)
        r = new_double(env, atof(str_get(self(env, o), "Value")));
    UNLOCK();
    return r;
}

JFN(void, JSUnoObject_setPropertyValueByIndex)(JNIEnv *env, jobject o, jint i, jobject v)
{
    char buf[64];
    LOCK();
    if (i == 0)
    {
        snprintf(buf, sizeof(buf), "%.17g", to_double(env, v));
        str_set(self(env, o), "Value", buf);
    }
    UNLOCK();
}

/* add(n, listener): Value += n, then the listener hears "changed" with the new Value;
   parent() gives NULL */
JFN(jobject, JSUnoObject_callMethodByIndex)(JNIEnv *env, jobject o, jint i, jobjectArray args)
{
    char buf[64];
    double d, a0;
    jobject l, r;
    jobjectArray a;
    Node *n;
    if (i != 0 || args == NULL || (*env)->GetArrayLength(env, args) != 2)
        return NULL;
    LOCK();
    n = self(env, o);
    a0 = to_double(env, (*env)->GetObjectArrayElement(env, args, 0));
    d = atof(str_get(n, "Value")) + a0;
    snprintf(buf, sizeof(buf), "%.17g", d);
    str_set(n, "Value", buf);
    host_print(env, "uno.add(%.17g) -> Value %s", a0, buf);
    UNLOCK();
    r = new_double(env, d);
    l = (*env)->GetObjectArrayElement(env, args, 1);
    if (l != NULL && (*env)->IsInstanceOf(env, l, cAllListener))
    {
        a = (*env)->NewObjectArray(env, 1, (*env)->FindClass(env, "java/lang/Object"), r);
        (*env)->CallObjectMethod(env, l, mFiring, jstr(env, "changed"), a);
    }
    return r;
}

/* the listener the host makes for a script object passed as add's second argument */
JFN(jobject, JSUnoObject_getCallParamAllListener)(JNIEnv *env, jobject o, jint i, jint k)
{
    jobject r = NULL;
    LOCK();
    if (i == 0 && k == 1)
        r = peer_of(env, node_new("valnotia/ne/JSAllListener"), o);
    UNLOCK();
    return r;
}

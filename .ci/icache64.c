/* For qemu-user on hosts whose kernel reports a 4 KiB instruction-cache line (Neoverse-N1
 * erratum 1542419): qemu aligns each translated block to that line, fills its code buffer every
 * ~16k blocks and starts over. A 64-byte line keeps the blocks packed. */
#define _GNU_SOURCE
#include <dlfcn.h>
#include <unistd.h>
long sysconf(int name) {
    static long (*real)(int);
    if (!real) real = (long (*)(int)) dlsym(RTLD_NEXT, "sysconf");
    if (name == _SC_LEVEL1_ICACHE_LINESIZE) return 64;
    return real(name);
}

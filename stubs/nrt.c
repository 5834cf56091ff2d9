/*
 * Stand-in for the native module nrt, which cannot be had here. It answers the calls the
 * launcher makes through LibDll: nrt_compute gives a digest of its input (FNV-1a, 64 bits, hex);
 * nrt_query gives the digest of a query, or, for a query that ends in '#', the module's part of
 * the game client's options: a machine tag made from this host's name.
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

struct nrt_session { unsigned long long seed; };

static unsigned long long fnv1a(unsigned long long h, const char *text)
{
    for (; text && *text; text++) {
        h ^= (unsigned char) *text;
        h *= 1099511628211ULL;
    }
    return h;
}

void *nrt_open(void)
{
    struct nrt_session *s = malloc(sizeof *s);
    if (s) s->seed = 14695981039346656037ULL;
    return s;
}

int nrt_compute(void *session, const char *input, char *out, int size)
{
    struct nrt_session *s = session;
    return snprintf(out, size, "%016llx", fnv1a(s->seed, input));
}

int nrt_query(void *session, const char *input, char *out, int size)
{
    struct nrt_session *s = session;
    size_t n = input ? strlen(input) : 0;
    if (n > 0 && input[n - 1] == '#') {
        char host[256] = "";
        gethostname(host, sizeof host - 1);
        return snprintf(out, size, " -Dnrt.machine=%016llx", fnv1a(s->seed, host));
    }
    return snprintf(out, size, "%016llx", fnv1a(s->seed, input));
}

void nrt_close(void *session)
{
    free(session);
}

/*
 * apkdiff: the native half of D9AppUpdate's diff update. patchApk applies a bsdiff patch
 * (header "BSDIFF40", then three bzip2 blocks: control, diff and extra) to the old file and
 * writes the new one. Returns 0 on success and non-zero on any failure.
 */
#include <jni.h>
#include <bzlib.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* 8-byte little-endian magnitude with the sign in the top bit */
static long long offtin(const unsigned char *buf)
{
    long long y = buf[7] & 0x7f;
    int i;
    for (i = 6; i >= 0; i--)
        y = y * 256 + buf[i];
    return (buf[7] & 0x80) ? -y : y;
}

/* Opens the bzip2 stream that starts at offset in the patch file. */
static BZFILE *open_block(const char *path, long offset, FILE **fp)
{
    int err;
    BZFILE *bz;
    *fp = fopen(path, "rb");
    if (*fp == NULL)
        return NULL;
    if (fseek(*fp, offset, SEEK_SET) != 0 || (bz = BZ2_bzReadOpen(&err, *fp, 0, 0, NULL, 0)) == NULL) {
        fclose(*fp);
        *fp = NULL;
        return NULL;
    }
    return bz;
}

/* Reads exactly len bytes, or fails. */
static int read_block(BZFILE *bz, unsigned char *buf, long long len)
{
    int err;
    while (len > 0) {
        int chunk = len > 0x40000000 ? 0x40000000 : (int) len;
        int n = BZ2_bzRead(&err, bz, buf, chunk);
        if (n != chunk || (err != BZ_OK && err != BZ_STREAM_END))
            return -1;
        buf += n;
        len -= n;
    }
    return 0;
}

static unsigned char *read_file(const char *path, long long *size)
{
    unsigned char *buf;
    FILE *f = fopen(path, "rb");
    if (f == NULL)
        return NULL;
    fseek(f, 0, SEEK_END);
    *size = ftell(f);
    fseek(f, 0, SEEK_SET);
    buf = malloc(*size + 1);
    if (buf != NULL && fread(buf, 1, *size, f) != (size_t) *size) {
        free(buf);
        buf = NULL;
    }
    fclose(f);
    return buf;
}

static int bspatch(const char *oldpath, const char *newpath, const char *patchpath)
{
    unsigned char header[32], buf[8];
    unsigned char *old = NULL, *new = NULL;
    long long oldsize, newsize, ctrllen, datalen, oldpos = 0, newpos = 0, ctrl[3], i;
    FILE *pf, *cf = NULL, *df = NULL, *ef = NULL;
    BZFILE *cbz = NULL, *dbz = NULL, *ebz = NULL;
    int err, ret = -1;

    pf = fopen(patchpath, "rb");
    if (pf == NULL)
        return -1;
    if (fread(header, 1, 32, pf) != 32 || memcmp(header, "BSDIFF40", 8) != 0) {
        fclose(pf);
        return -1;
    }
    fclose(pf);
    ctrllen = offtin(header + 8);
    datalen = offtin(header + 16);
    newsize = offtin(header + 24);
    if (ctrllen < 0 || datalen < 0 || newsize < 0)
        return -1;

    if ((cbz = open_block(patchpath, 32, &cf)) == NULL
            || (dbz = open_block(patchpath, 32 + ctrllen, &df)) == NULL
            || (ebz = open_block(patchpath, 32 + ctrllen + datalen, &ef)) == NULL
            || (old = read_file(oldpath, &oldsize)) == NULL
            || (new = malloc(newsize + 1)) == NULL)
        goto done;

    while (newpos < newsize) {
        for (i = 0; i < 3; i++) {
            if (read_block(cbz, buf, 8) != 0)
                goto done;
            ctrl[i] = offtin(buf);
        }
        /* diff block: added to the old bytes */
        if (ctrl[0] < 0 || ctrl[1] < 0 || newpos + ctrl[0] > newsize
                || read_block(dbz, new + newpos, ctrl[0]) != 0)
            goto done;
        for (i = 0; i < ctrl[0]; i++)
            if (oldpos + i >= 0 && oldpos + i < oldsize)
                new[newpos + i] += old[oldpos + i];
        newpos += ctrl[0];
        oldpos += ctrl[0];
        /* extra block: copied as it is */
        if (newpos + ctrl[1] > newsize || read_block(ebz, new + newpos, ctrl[1]) != 0)
            goto done;
        newpos += ctrl[1];
        oldpos += ctrl[2];
    }

    pf = fopen(newpath, "wb");
    if (pf != NULL) {
        ret = fwrite(new, 1, newsize, pf) == (size_t) newsize ? 0 : -1;
        if (fclose(pf) != 0)
            ret = -1;
    }

done:
    if (cbz) BZ2_bzReadClose(&err, cbz);
    if (dbz) BZ2_bzReadClose(&err, dbz);
    if (ebz) BZ2_bzReadClose(&err, ebz);
    if (cf) fclose(cf);
    if (df) fclose(df);
    if (ef) fclose(ef);
    free(old);
    free(new);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_obdero_d9app_update_D9AppUpdate_patchApk(JNIEnv *env, jclass cls,
        jstring oldApkPath, jstring newApkPath, jstring diffFilePath)
{
    const char *oldpath, *newpath, *patchpath;
    int ret;
    if (oldApkPath == NULL || newApkPath == NULL || diffFilePath == NULL)
        return -1;
    oldpath = (*env)->GetStringUTFChars(env, oldApkPath, NULL);
    newpath = (*env)->GetStringUTFChars(env, newApkPath, NULL);
    patchpath = (*env)->GetStringUTFChars(env, diffFilePath, NULL);
    ret = bspatch(oldpath, newpath, patchpath);
    (*env)->ReleaseStringUTFChars(env, oldApkPath, oldpath);
    (*env)->ReleaseStringUTFChars(env, newApkPath, newpath);
    (*env)->ReleaseStringUTFChars(env, diffFilePath, patchpath);
    return ret;
}

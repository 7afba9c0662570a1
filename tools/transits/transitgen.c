/*
 * Writes the per-year transit data files read by FiledatAstroMapBuilder:
 *   <out>/<year>/moon.dat          MOON, every hour
 *   <out>/<year>/fastTransits.dat  SUN MERCURY VENUS MARS, every 12 hours
 *   <out>/<year>/slowTransits.dat  JUPITER .. VESTA (13 bodies), every 24 hours
 * Layout (see FiledatUtils): the text header "v001;<yyyy>;<step> hours;[NAME, NAME]#", then one
 * record per step from 1 January 00:00 UT of the year: the byte '#', then per body a big-endian
 * IEEE float geocentric ecliptic longitude in [0, 360) (as DataOutputStream.writeFloat) and a
 * direction byte (1 speed > 0, -1 speed < 0, 0 otherwise). Records run through the end of the year
 * and on over the whole first day (24 h) of the next year.
 *
 * Usage: transitgen [outdir [firstYear [lastYear]]]   (defaults: src/main/resources/transits 1920 2050)
 *        transitgen --check [outdir [firstYear [lastYear]]]  re-reads the files and compares them
 *                   with a fresh calculation and with the independent Moshier ephemeris
 *        transitgen --print yyyy mm dd hour   prints the SWIEPH longitude/speed of every stored body
 * Build: gcc -O2 -Wall -o transitgen transitgen.c -lswe -lm
 */
#include <errno.h>
#include <math.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <swephexp.h>

#define EPHE_PATH "/usr/share/libswe/ephe"
#define CALC_FLAGS (SEFLG_SWIEPH | SEFLG_SPEED)
/* pseudo body: the point opposite the mean node */
#define BODY_LOWER_NODE (-100)

typedef struct {
    const char *name; /* Planet.Name */
    int body;         /* Swiss Ephemeris body number or BODY_LOWER_NODE */
} Body;

static const Body MOONS[] = {{"MOON", SE_MOON}};
static const Body FAST[] = {
    {"SUN", SE_SUN}, {"MERCURY", SE_MERCURY}, {"VENUS", SE_VENUS}, {"MARS", SE_MARS}};
static const Body SLOW[] = {
    {"JUPITER", SE_JUPITER},     {"SATURN", SE_SATURN},         {"URANIUS", SE_URANUS},
    {"NEPTUNE", SE_NEPTUNE},     {"PLUTO", SE_PLUTO},           {"CHIRON", SE_CHIRON},
    {"PROSERPINA", SE_PROSERPINA}, {"UPPER_NODE", SE_MEAN_NODE}, {"LOWER_NODE", BODY_LOWER_NODE},
    {"WHITE_MOON", SE_WHITE_MOON}, {"BLACK_MOON", SE_MEAN_APOG}, {"JUNO", SE_JUNO},
    {"VESTA", SE_VESTA}};

typedef struct {
    const char *file;
    int step_hours;
    const Body *bodies;
    int count;
} DatFile;

static const DatFile FILES[] = {
    {"moon.dat", 1, MOONS, 1},
    {"fastTransits.dat", 12, FAST, 4},
    {"slowTransits.dat", 24, SLOW, 13},
};

static void die(const char *msg, const char *detail) {
    fprintf(stderr, "transitgen: %s%s%s\n", msg, detail ? ": " : "", detail ? detail : "");
    exit(1);
}

/* Longitude in [0,360) and speed (deg/day) of a body at jd_ut, with the given ephemeris flags. */
static void calc(const Body *b, double jd_ut, int32 flags, double *lon, double *speed) {
    char serr[AS_MAXCH];
    double xx[6];
    int body = b->body == BODY_LOWER_NODE ? SE_MEAN_NODE : b->body;
    int32 ret = swe_calc_ut(jd_ut, body, flags, xx, serr);
    if (ret < 0) die(b->name, serr);
    /* refuse a silent fall back to another ephemeris (e.g. a missing asteroid file) */
    if ((flags & SEFLG_SWIEPH) && !(ret & SEFLG_SWIEPH)) die("ephemeris file not used for", b->name);
    double l = xx[0];
    if (b->body == BODY_LOWER_NODE) l += 180.0;
    l = fmod(l, 360.0);
    if (l < 0) l += 360.0;
    *lon = l;
    *speed = xx[3];
}

/* the float that is stored: nearest float, kept inside [0,360) */
static float to_stored_float(double lon) {
    float f = (float) lon;
    if (f >= 360.0f) f = 0.0f;
    return f;
}

static signed char to_direction(double speed) {
    return speed > 0 ? 1 : (speed < 0 ? -1 : 0);
}

static void header(char *buf, size_t size, const DatFile *df, int year) {
    int n = snprintf(buf, size, "v001;%04d;%d hours;[", year, df->step_hours);
    for (int i = 0; i < df->count; i++)
        n += snprintf(buf + n, size - n, "%s%s", i ? ", " : "", df->bodies[i].name);
    snprintf(buf + n, size - n, "]#");
}

static double year_start(int year) { return swe_julday(year, 1, 1, 0.0, SE_GREG_CAL); }

/* steps of the year plus the steps of the first 24 h of the next year */
static long record_count(const DatFile *df, int year) {
    long hours = lround((year_start(year + 1) - year_start(year)) * 24.0);
    return (hours + 24) / df->step_hours;
}

static void mkdirs(const char *path) {
    char tmp[4096];
    snprintf(tmp, sizeof tmp, "%s", path);
    for (char *p = tmp + 1; *p; p++) {
        if (*p == '/') {
            *p = 0;
            if (mkdir(tmp, 0755) && errno != EEXIST) die("mkdir", tmp);
            *p = '/';
        }
    }
    if (mkdir(tmp, 0755) && errno != EEXIST) die("mkdir", tmp);
}

static void write_file(const char *outdir, const DatFile *df, int year) {
    char dir[4096], path[4200], tmp[4300], hdr[512];
    snprintf(dir, sizeof dir, "%s/%d", outdir, year);
    mkdirs(dir);
    snprintf(path, sizeof path, "%s/%s", dir, df->file);
    snprintf(tmp, sizeof tmp, "%s.tmp", path);
    FILE *f = fopen(tmp, "wb");
    if (!f) die("cannot write", tmp);
    header(hdr, sizeof hdr, df, year);
    fputs(hdr, f);
    double jd0 = year_start(year);
    long n = record_count(df, year);
    for (long k = 0; k < n; k++) {
        double jd = jd0 + (double) (k * df->step_hours) / 24.0;
        fputc('#', f);
        for (int i = 0; i < df->count; i++) {
            double lon, speed;
            calc(&df->bodies[i], jd, CALC_FLAGS, &lon, &speed);
            float fl = to_stored_float(lon);
            uint32_t bits;
            memcpy(&bits, &fl, 4);
            unsigned char be[5] = {bits >> 24, bits >> 16, bits >> 8, bits,
                                   (unsigned char) to_direction(speed)};
            fwrite(be, 1, 5, f);
        }
    }
    if (fclose(f)) die("write failed", tmp);
    if (rename(tmp, path)) die("rename failed", path);
}

static double angle_diff(double a, double b) {
    double d = fabs(a - b);
    return d > 180 ? 360 - d : d;
}

/* Re-reads every file: size, markers, stored values against a fresh calculation (bit-exact),
 * longitudes against the Moshier ephemeris, directions against the longitude change. */
static int check(const char *outdir, int y1, int y2) {
    double maxMosh[32] = {0};
    const char *maxName[32] = {0};
    int nb = 0, errors = 0;
    long dirMismatch = 0, dirChecked = 0;
    for (int year = y1; year <= y2; year++) {
        for (int d = 0; d < 3; d++) {
            const DatFile *df = &FILES[d];
            char path[4200], hdr[512];
            snprintf(path, sizeof path, "%s/%d/%s", outdir, year, df->file);
            FILE *f = fopen(path, "rb");
            if (!f) { fprintf(stderr, "missing %s\n", path); errors++; continue; }
            fseek(f, 0, SEEK_END);
            long size = ftell(f);
            fseek(f, 0, SEEK_SET);
            header(hdr, sizeof hdr, df, year);
            long hl = (long) strlen(hdr), rl = df->count * 5 + 1, n = record_count(df, year);
            char got[512] = {0};
            if (fread(got, 1, hl, f) != (size_t) hl || memcmp(got, hdr, hl)) {
                fprintf(stderr, "bad header %s\n", path); errors++;
            }
            if (size != hl + n * rl) { fprintf(stderr, "bad size %s: %ld\n", path, size); errors++; }
            unsigned char *rec = malloc(rl);
            double jd0 = year_start(year);
            for (long k = 0; k < n; k++) {
                if (fread(rec, 1, rl, f) != (size_t) rl || rec[0] != '#') {
                    fprintf(stderr, "bad record %ld in %s\n", k, path); errors++; break;
                }
                double jd = jd0 + (double) (k * df->step_hours) / 24.0;
                /* bit-exact check on a sample of records (all records of some years) */
                int full = (year % 10 == 0) || k % 97 == 0 || k >= n - 24 / df->step_hours;
                for (int i = 0; i < df->count; i++) {
                    const Body *b = &df->bodies[i];
                    unsigned char *p = rec + 1 + i * 5;
                    uint32_t bits = (uint32_t) p[0] << 24 | (uint32_t) p[1] << 16 | (uint32_t) p[2] << 8 | p[3];
                    float fl;
                    memcpy(&fl, &bits, 4);
                    signed char dir = (signed char) p[4];
                    if (!(fl >= 0.0f && fl < 360.0f) || dir < -1 || dir > 1) {
                        fprintf(stderr, "out of range %s %s rec %ld\n", path, b->name, k); errors++;
                    }
                    if (!full) continue;
                    double lon, speed;
                    calc(b, jd, CALC_FLAGS, &lon, &speed);
                    if (to_stored_float(lon) != fl || to_direction(speed) != dir) {
                        fprintf(stderr, "mismatch %s %s rec %ld\n", path, b->name, k); errors++;
                    }
                    /* direction against the change of longitude over +-1 hour */
                    double l1, l2, s;
                    calc(b, jd - 1.0 / 24, CALC_FLAGS, &l1, &s);
                    calc(b, jd + 1.0 / 24, CALC_FLAGS, &l2, &s);
                    double delta = fmod(l2 - l1 + 540.0, 360.0) - 180.0;
                    dirChecked++;
                    if (fabs(delta) > 1e-7 && (delta > 0 ? 1 : -1) != dir) dirMismatch++;
                    /* independent ephemeris: Moshier (planets, moon, node, apogee only) */
                    if (b->body == BODY_LOWER_NODE || b->body <= SE_PLUTO || b->body == SE_MEAN_NODE || b->body == SE_MEAN_APOG) {
                        double lm, sm;
                        calc(b, jd, SEFLG_MOSEPH | SEFLG_SPEED, &lm, &sm);
                        double dd = angle_diff(lm, fl);
                        int slot = -1;
                        for (int j = 0; j < nb; j++) if (!strcmp(maxName[j], b->name)) slot = j;
                        if (slot < 0) { slot = nb++; maxName[slot] = b->name; }
                        if (dd > maxMosh[slot]) maxMosh[slot] = dd;
                    }
                }
            }
            free(rec);
            fclose(f);
        }
    }
    printf("max |SWIEPH float - Moshier| in arc seconds:\n");
    for (int j = 0; j < nb; j++) printf("  %-11s %8.3f\"\n", maxName[j], maxMosh[j] * 3600);
    printf("direction byte vs sign of longitude change over 2 h: %ld of %ld differ\n", dirMismatch, dirChecked);
    printf("%s (%d errors)\n", errors ? "CHECK FAILED" : "CHECK OK", errors);
    return errors ? 1 : 0;
}

static void print_at(int y, int m, int d, double hour) {
    double jd = swe_julday(y, m, d, hour, SE_GREG_CAL);
    for (int dfi = 0; dfi < 3; dfi++)
        for (int i = 0; i < FILES[dfi].count; i++) {
            double lon, speed;
            calc(&FILES[dfi].bodies[i], jd, CALC_FLAGS, &lon, &speed);
            printf("%s %.9f %.9f %.9g\n", FILES[dfi].bodies[i].name, lon, speed, (double) to_stored_float(lon));
        }
}

int main(int argc, char **argv) {
    swe_set_ephe_path(EPHE_PATH);
    if (argc >= 2 && !strcmp(argv[1], "--print")) {
        if (argc != 6) die("usage", "--print yyyy mm dd hour");
        print_at(atoi(argv[2]), atoi(argv[3]), atoi(argv[4]), atof(argv[5]));
        swe_close();
        return 0;
    }
    int doCheck = argc >= 2 && !strcmp(argv[1], "--check");
    char **a = argv + 1 + doCheck;
    int na = argc - 1 - doCheck;
    const char *outdir = na >= 1 ? a[0] : "src/main/resources/transits";
    int y1 = na >= 2 ? atoi(a[1]) : 1920;
    int y2 = na >= 3 ? atoi(a[2]) : 2050;
    if (y1 < 1801 || y2 > 2398 || y1 > y2) die("years must lie within 1801..2398 (ephemeris files)", NULL);
    int rc = 0;
    if (doCheck) {
        rc = check(outdir, y1, y2);
    } else {
        for (int year = y1; year <= y2; year++)
            for (int d = 0; d < 3; d++) write_file(outdir, &FILES[d], year);
        printf("wrote %s/%d..%d\n", outdir, y1, y2);
    }
    swe_close();
    return rc;
}

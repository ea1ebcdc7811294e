/*
 * Pairs a trial start date with its length in days.
 */
package dev.fenviza.ifom.license;

import java.time.LocalDate;

public record TrialInfo(LocalDate start, int days) {}

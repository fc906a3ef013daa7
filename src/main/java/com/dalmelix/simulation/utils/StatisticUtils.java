package com.dalmelix.simulation.utils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Contains random number generation functions.
 */
public class StatisticUtils {
   /**
    * Shared by every method and created without a seed, so runs are not reproducible unless a
    * caller reseeds it.
    */
   public static final Random random = new Random();

   /**
    * Generate a realization of a Bernoulli random variable
    * @param p the parameter (0 <= p <= 1)
    * @return a realization of a Bernoulli random variable, X, where
    * Pr{X = 1} = p, Pr{X = 0} = 1 - p.
    */
   public static boolean nextBernoulli(double p) {
      // nextDouble lies in [0, 1), so p <= 0 always gives false and p >= 1 always gives true.
      return random.nextDouble() < p;
   }

   /**
    * Generate a realization of a (continuous) uniform random variable
    * @param min the minimum
    * @param max the maximum
    * @return a realization of a uniform random variable X such that min <= X <= max
    */
   public static double nextContinuous(double min, double max) {
      // nextDouble never reaches 1.0, so the formula alone never produces max. When the draw hits
      // min exactly, half of those cases are moved to max so both bounds can occur.
      double u = min + random.nextDouble() * (max - min);
      if (u == min && random.nextBoolean()) u = max;
      return u;
   }

   /**
    * Generate a realization of a triangle random variable
    * @param min the minimum
    * @param max the maximum
    * @param mean the mean
    * @return a realization of a triangular random variable X such that min <= X <= max
    */
   public static double nextTriangular(double min, double max, double mean) {
      double u = random.nextDouble();
      if (u < (mean - min) / (max - min))
         return min + Math.sqrt((max - min) * (mean - min) * u);
      return max - Math.sqrt((max - min) * (max - mean) * (1.0 - u));
   }

   /**
    * Returns the next pseudorandom value from a normally distributed
    * random variable with the given mean and deviation.
    * @param mean the mean value
    * @param deviation the standard deviation
    * @return a normally distributed random variable X such that
    * X ~ N(mean, deviation)
    */
   public static double nextNormal(double mean, double deviation) {
      return mean + random.nextGaussian() * deviation;
   }

   /**
    * Generate a realization of an exponential random variable
    * @param lambda the exponential parameter (rate)
    * @return a realization of an exponentially
    * distributed random variable with rate lambda
    */
   public static double nextExponential(double lambda) {
      double u;
      // A draw of 0 would make log return negative infinity and the result infinite. For example,
      // u = 0.5 and lambda = 2 give ln 2 / 2 ≈ 0.347.
      do {
         u = random.nextDouble();
      } while (u == 0.0);
      return -Math.log(u) / lambda;
   }

   /**
    * Generate a realization of a Pareto random variable.
    *
    * @param mode one of the parameters (a mode)
    * @param shape a positive shape parameter
    * @return a realization of a Pareto random variable
    * with the given mode, shape
    */
   public static double nextPareto(double mode, double shape) {
      double u;
      // A draw of 0 would divide mode by zero. With 0 < u < 1 and shape > 0 the result exceeds
      // mode: mode 1, shape 2 and u = 0.25 give 2.
      do {
         u = random.nextDouble();
      } while (u == 0.0);
      return mode / Math.pow(u, 1.0 / shape);
   }

   /**
    * Generate a realization of an Erlang(k > 0) random variable
    * @param shape the number of exponential variables
    * @param scale the scale parameter
    * @return a realization of an Erlang(<tt>shape</tt>, <tt>scale</tt>) random variable,
    * i.e. the sum of <tt>shape</tt> exponential random variables with mean <tt>scale</tt>.
    */
   public static double nextErlang(int shape, double scale) {
      // The log of the product is the sum of the logs, so this equals the sum of shape exponential
      // draws with mean scale. shape <= 0 leaves r at 1 and returns zero.
      double r = 1.0;
      for (int n = 1; n <= shape; n++)
         r *= random.nextDouble();
      return -scale * Math.log(r);
   }

   /**
    * Generate a realization of an discrete uniform random variable
    * @param min the minimum
    * @param max the maximum
    * @return a
    *
    * realization of an discrete uniform random variable X such
    * that <tt>min</tt> <= <tt>X</tt> <= <tt>max</tt>
    */
   public static int nextDiscrete(int min, int max) {
      // Both bounds are inclusive: min 3 and max 5 draw nextInt(3), giving 3, 4 or 5. max < min
      // makes the bound non-positive and nextInt throws IllegalArgumentException.
      return min + random.nextInt(max - min + 1);
   }

   /**
    * Generate a realization of a Poisson(lambda) random variable.
    * Has a mean of lambda.
    */
   public static int nextPoisson(double lambda) {
      // Multiplies uniforms until the product drops to e^-lambda or below, and the number of
      // factors minus one is the draw. The loop runs about lambda + 1 times, so cost grows with
      // lambda.
      double l = Math.exp(-lambda);
      double p = 1.0;
      int x = 0;
      do {
         x++;
         p *= random.nextDouble();
      } while (p > l);
      return x - 1;
   }

   /**
    * Generate a realization of a Binomial random variable
    * @param n number of trials
    * @param p probability of success for each trial.
    */
   public static int nextBinomial(int n, double p) {
      // One uniform draw per trial, so cost is linear in n; n <= 0 gives 0.
      int x = 0;
      for (int i = 0; i < n; i++)
         if (random.nextDouble() < p) x++;
      return x;
   }

   /**
    * Returns realization of random variable generated using geometric distribution
    * @param p a probability (0.0 <= p)
    */
   public static int nextGeometric(double p) {
      // Inverse transform: u = 0.5 and p = 0.5 give ln 0.5 / ln 0.5 = 1, so the result counts
      // trials up to the first success.
      return (int) Math.ceil(Math.log(random.nextDouble()) / Math.log(1.0 - p));
   }

   /**
    * Returns a random color
    */
   public static Color nextColor() {
      // nextDiscrete is inclusive, so each channel covers the full 0 to 255 range that Color
      // accepts.
      return new Color(nextDiscrete(0, 255),
         nextDiscrete(0, 255),
         nextDiscrete(0, 255));
   }

   /**
    * Returns a randomly chosen element from an array.
    */
   public static Object nextArray(Object[] array) {
      // An empty array asks nextInt for bound 0, which throws IllegalArgumentException, whereas
      // randomChoice returns null.
      return array[nextDiscrete(0, array.length - 1)];
   }

   /**
    * Returns a randomly chosen element from an array.
    */
   public static double nextArray(double[] array) {
      return array[nextDiscrete(0, array.length - 1)];
   }

   /**
    * Returns a randomly chosen element from an array.
    */
   public static int nextArray(int[] array) {
      return array[nextDiscrete(0, array.length - 1)];
   }

   /**
    * For the given array, returns a random index of a value fulfilling the requested range.
    * @param array the array
    * @param min the min value to query
    * @param max the max value to query
    * @return the index or -1 if none was found.
    */
   public static int nextIndex(double[] array, double min, double max) {
      // Bounds are inclusive, and NaN entries never match.
      List<Integer> indicies = new ArrayList<Integer>(array.length);
      for (int i = 0; i < array.length; i++)
         if (array[i] >= min && array[i] <= max)
            indicies.add(i);
      // The emptiness check ensures randomChoice never returns null here, which would fail on
      // unboxing to int.
      if (!indicies.isEmpty()) return randomChoice(indicies);
      return -1;
   }

   /**
    * For the given array, returns a random index of a value fulfilling the requested range.
    * @param array the array
    * @param min the min value to query
    * @param max the max value to query
    * @return the index or -1 if none was found.
    */
   public static int nextIndex(int[] array, int min, int max) {
      List<Integer> indicies = new ArrayList<Integer>(array.length);
      for (int i = 0; i < array.length; i++)
         if (array[i] >= min && array[i] <= max)
            indicies.add(i);
      if (!indicies.isEmpty()) return randomChoice(indicies);
      return -1;
   }

   /**
    * Permute the given array
    * @param array the array whose elements will be permuted
    */
   public static void shuffle(Object[] array) {
      // Fisher–Yates: r includes i, so an element may stay in place, which is needed for every
      // permutation to be equally likely.
      for (int i = 0; i < array.length; i++) {
         int r = nextDiscrete(i, array.length - 1);
         Object tmp = array[i];
         array[i] = array[r];
         array[r] = tmp;
      }
   }

   /**
    * Permute the given array
    * @param array the array whose elements will be permuted
    */
   public static void shuffle(double[] array) {
      for (int i = 0; i < array.length; i++) {
         int r = nextDiscrete(i, array.length - 1);
         double tmp = array[i];
         array[i] = array[r];
         array[r] = tmp;
      }
   }

   /**
    * Permute the given array
    * @param array the array whose elements will be permuted
    */
   public static void shuffle(int[] array) {
      for (int i = 0; i < array.length; i++) {
         int r = nextDiscrete(i, array.length - 1);
         int tmp = array[i];
         array[i] = array[r];
         array[r] = tmp;
      }
   }

   /**
    * Returns a randomly chosen element from a list.
    *
    * @param k list from which to pick
    * @return a random element, or null if {@code k} is null or empty.
    */
   public static <T> T randomChoice(List<? extends T> k) {
      if (k == null || k.isEmpty()) return null;
      return k.get(random.nextInt(k.size()));
   }

   /**
    * Returns a randomly chosen element from an array.
    *
    * @param k array from which to pick
    * @return a random element, or null if {@code k} is null or empty.
    */
   public static <T> T randomChoice(T[] k) {
      if (k == null || k.length == 0) return null;
      return k[random.nextInt(k.length)];
   }
}
